/*
 * Describes a request through builder-style setters, each returning the Request for chaining, with
 * matching getters, and builds the Call for it.
 */
package com.lib.http;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

public interface Request {

		/**
		 * Integer codes passed to method(): 0 for GET, 1 for POST.
		 */
		class Method{
				public static final int GET=0;
				public static final int POST=1;
		}

		/**
		 * Integer codes passed to contentType(): FORM is 0, JSON is 1.
		 */
		class ContentType{
				//代表使用最常用的form表单方式："a"=xx&"b"=yy
				public static final int FORM=0;
				//代表使用json字符串放于body中：字符串如{"a": xx, "b": yy }
				public static final int JSON=1;
		}

		/**
		 * 构造此次请求对应的Call对象
		 *
		 * @return Call对象
		 */
		Call<?> build();

		Request url(String url);

		Request method(int method);

		Request contentType(int contentType);

		Converter getConverter();

		Request converter(Converter converter);

		Request encrypt(int algorithm);

		Request returnClass(Class<?> clazz);

		Request returnType(Type type);

		Request file(String fieldName,File file);

		Request param(String key,String value);

		Request paramMap(Map<String,String> map);

		String getUrl();

		int getMethod();

		int getContentType();

		int getAlgorithm();

		Class<?> getReturnClazz();

		Type getReturnType();

		Map<String,String> getParams();

		Map<String,File> getUploadFiles();
}
