/*
 * Objects that copy one argument value into a ProxyRequest.Builder. Each subclass makes a single
 * builder call chosen by its type. Only KeyedParam holds state, namely the param key it writes
 * under. The annotations and call code use these setters to turn method arguments into request
 * settings.
 */
package com.lib.http;

import java.util.Map;

abstract class ParamSetter<T> {
    abstract void apply(ProxyRequest.Builder builder, T value);

    static final class KeyedParam<T> extends ParamSetter<T> {
        private String key;

        public KeyedParam(String key) {
            this.key = key;
        }

        @Override
        void apply(ProxyRequest.Builder builder, T value) {
            // A null argument is skipped, so the request gets no entry for that key.
            if (value != null) {
                builder.addParam(key, value);
            }
        }
    }

    static final class MapBodyParam extends ParamSetter<Map<String, String>> {
        @Override
        void apply(ProxyRequest.Builder builder, Map<String, String> value) {
            builder.addParams(value);
        }
    }

    static class MapParam extends ParamSetter<Map<String, String>> {
        @Override
        void apply(ProxyRequest.Builder builder, Map<String, String> value) {
            // Despite the class name, the map goes to setHeaders, not to the request params.
            builder.setHeaders(value);
        }
    }

    static class StringFieldParam extends ParamSetter<String> {
        @Override
        void apply(ProxyRequest.Builder builder, String value) {
            // The string becomes the request tag, not a field value.
            builder.setTag(value);
        }
    }

    static class StringRawParam extends ParamSetter<String> {
        @Override
        void apply(ProxyRequest.Builder builder, String value) {
            // The string becomes the request path.
            builder.setPath(value);
        }
    }

    static class StringParam extends ParamSetter<String> {
        public StringParam() {}

        @Override
        void apply(ProxyRequest.Builder builder, String value) {
            // The string becomes the cache key.
            builder.setCacheKey(value);
        }
    }

    static class ConverterParam extends ParamSetter<Converter> {
        public ConverterParam() {}

        @Override
        void apply(ProxyRequest.Builder builder, Converter value) {
            builder.setConverter(value);
        }
    }

    static class IntegerParam extends ParamSetter<Integer> {
        @Override
        void apply(ProxyRequest.Builder builder, Integer value) {
            builder.setRetryCount(value);
        }
    }

    static class BooleanParam extends ParamSetter<Boolean> {
        @Override
        void apply(ProxyRequest.Builder builder, Boolean value) {
            // A null Boolean counts as false, so unboxing never throws here.
            builder.setDebugEnabled(value == null ? false : value);
        }
    }
}
