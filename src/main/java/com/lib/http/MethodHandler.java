/*
 * Turns an annotated API interface method into requests in two phases. MethodHandlerBuilder.build
 * reads the method's annotations, parameter annotations and generic return type once, and the
 * resulting immutable MethodHandler copies those settings into a fresh ProxyRequest.Builder on
 * every applyArgs call. Each method parameter gets at most one ParamSetter, chosen from its first
 * recognised annotation, and applyArgs hands each argument to the setter at the same index. The
 * return type yields both the Call class to create and the type the response body is converted
 * into.
 */
package com.lib.http;

import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * Reads an API method's annotations once, then turns each call's arguments into a ProxyRequest.
 * The builder's fields carry the request under other names (see ProxyRequest): timeoutMs is the
 * method (0 POST, else GET), mode the body kind (0 form, 2 JSON, else multipart), retryCount the
 * packing of params into `data` (1), useBaseUrl whether that `data` is AES-encrypted, enabled
 * whether the response is left undecrypted, debugEnabled whether the https base url is used.
 */
final class MethodHandler {
    /**
     * These numbers reach ProxyRequest unchanged, which reads method 0 as POST and body 0 as form
     * and 2 as JSON, so they must not be renumbered.
     */
    private static final int METHOD_POST = 0;
    private static final int METHOD_GET = 1;
    private static final int BODY_FORM = 0;
    private static final int BODY_MULTIPART = 1;
    private static final int BODY_JSON = 2;

    private final int httpMethod;
    private final int bodyKind;
    private final String path;
    private final boolean encryptParams;
    private final boolean responseNotDecrypt;
    private final boolean external;
    private final Type responseType;
    private final Class<?> callClass;
    /**
     * One slot per method parameter; a slot is null where the parameter has no recognised
     * annotation, and that argument is then ignored.
     */
    private final ParamSetter<?>[] setters;

    private MethodHandler(MethodHandlerBuilder builder) {
        httpMethod = builder.httpMethod;
        bodyKind = builder.bodyKind;
        path = builder.path;
        encryptParams = builder.encryptParams;
        responseNotDecrypt = builder.responseNotDecrypt;
        external = builder.external;
        responseType = builder.responseType;
        callClass = builder.callClass;
        setters = builder.setters;
    }

    /**
     * A new builder is made on each call, so nothing from one call's arguments carries into the
     * next.
     */
    @SuppressWarnings("unchecked")
    ProxyRequest applyArgs(Object[] args) {
        ProxyRequest.Builder builder = new ProxyRequest.Builder()
                .setTimeoutMs(httpMethod)
                .setMode(bodyKind)
                .setPath(path)
                .setUseBaseUrl(encryptParams)
                .setEnabled(responseNotDecrypt)
                .setSkipEncoding(external)
                .setResponseType(responseType)
                .setCallClass(callClass);
        // A null args array counts as no arguments, and the loop stops at the shorter of args and
        // setters.
        for (int i = 0; args != null && i < args.length && i < setters.length; i++) {
            if (setters[i] != null) {
                ((ParamSetter<Object>) setters[i]).apply(builder, args[i]);
            }
        }
        return builder.build();
    }

    static final class MethodHandlerBuilder {
        private final Method method;
        /**
         * With no method annotation the request is a POST with a form body and encrypted params;
         * RequestParamsNoEncrypt is the only thing that turns encryption off.
         */
        private int httpMethod = METHOD_POST;
        private int bodyKind = BODY_FORM;
        private String path;
        private boolean encryptParams = true;
        private boolean responseNotDecrypt;
        private boolean external;
        private Type responseType;
        private Class<?> callClass;
        private ParamSetter<?>[] setters;

        MethodHandlerBuilder(Method method) {
            this.method = method;
        }

        MethodHandler build() {
            // Annotations are read in the order reflection returns them, so among GET, POST and
            // POSTJSON the last one sets the method, and a later non-empty value replaces the
            // path; likewise a later POSTJSON or Multipart decides the body kind.
            for (Annotation annotation : method.getAnnotations()) {
                if (annotation instanceof GET) {
                    httpMethod = METHOD_GET;
                    setPath(((GET) annotation).value());
                } else if (annotation instanceof POST) {
                    httpMethod = METHOD_POST;
                    setPath(((POST) annotation).value());
                } else if (annotation instanceof POSTJSON) {
                    httpMethod = METHOD_POST;
                    bodyKind = BODY_JSON;
                    setPath(((POSTJSON) annotation).value());
                } else if (annotation instanceof Multipart) {
                    bodyKind = BODY_MULTIPART;
                } else if (annotation instanceof RequestParamsNoEncrypt) {
                    encryptParams = false;
                } else if (annotation instanceof ResponseNotDecrypt) {
                    responseNotDecrypt = true;
                } else if (annotation instanceof ExternalRequest) {
                    external = true;
                }
            }

            // getParameterAnnotations gives one array per parameter even when it is empty, so
            // setters lines up with the argument indexes.
            Annotation[][] parameterAnnotations = method.getParameterAnnotations();
            setters = new ParamSetter<?>[parameterAnnotations.length];
            for (int i = 0; i < parameterAnnotations.length; i++) {
                // The first annotation that maps to a setter wins; other annotations on the same
                // parameter are not consulted.
                for (Annotation annotation : parameterAnnotations[i]) {
                    ParamSetter<?> setter = setterFor(annotation);
                    if (setter != null) {
                        setters[i] = setter;
                        break;
                    }
                }
            }

            Type returnType = method.getGenericReturnType();
            callClass = rawType(returnType);
            responseType = callResponseType(returnType);
            return new MethodHandler(this);
        }

        /**
         * An empty annotation value keeps the earlier path, so path stays null when no annotation
         * supplies one.
         */
        private void setPath(String value) {
            if (value != null && !value.isEmpty()) path = value;
        }

        /**
         * Maps a parameter annotation to the setter that writes its argument into the request
         * builder; null for annotations that play no part in the request.
         */
        private static ParamSetter<?> setterFor(Annotation annotation) {
            if (annotation instanceof Param) return new ParamSetter.KeyedParam<>(((Param) annotation).value());
            if (annotation instanceof ParamMap) return new ParamSetter.MapBodyParam();
            if (annotation instanceof HEADER) return new ParamSetter.MapParam();
            if (annotation instanceof JsonBody) return new ParamSetter.StringFieldParam();
            if (annotation instanceof URL) return new ParamSetter.StringRawParam();
            if (annotation instanceof MediaType) return new ParamSetter.StringParam();
            if (annotation instanceof Convert) return new ParamSetter.ConverterParam();
            if (annotation instanceof Encrypt) return new ParamSetter.IntegerParam();
            if (annotation instanceof HTTPS) return new ParamSetter.BooleanParam();
            return null;
        }

        /**
         * Erases a type to a class: type variables and wildcards become Object, and generic arrays
         * become Object[].
         */
        private static Class<?> rawType(Type type) {
            if (type instanceof Class) return (Class<?>) type;
            if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
            if (type instanceof GenericArrayType) return Object[].class;
            return Object.class;
        }

        /**
         * The T of Call<T> as the return type reaches it, e.g. Response<X> for Call<Response<X>>
         * and PageListResponse<X> for PageCall<X>.
         */
        private static Type callResponseType(Type type) {
            // bindings collects the actual type behind each type variable met while climbing from
            // the return type towards Call, so a variable used by a supertype can be swapped for
            // what the subtype supplied.
            Map<TypeVariable<?>, Type> bindings = new HashMap<>();
            while (type != null) {
                Class<?> raw = rawType(type);
                if (type instanceof ParameterizedType) {
                    Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                    TypeVariable<?>[] vars = raw.getTypeParameters();
                    // Each argument is resolved against the bindings of the level below, so Call's
                    // T, reached from PageCall<User>, binds to a type that already has User
                    // substituted.
                    for (int i = 0; i < vars.length; i++) bindings.put(vars[i], resolve(args[i], bindings));
                }
                if (raw == Call.class) {
                    return raw.getTypeParameters().length > 0 ? bindings.get(raw.getTypeParameters()[0]) : Object.class;
                }
                // Interfaces that lead to Call are followed before the superclass; when neither
                // exists, getGenericSuperclass gives null for an interface or Object and the loop
                // ends with Object.class.
                Type next = findCallInterface(raw);
                type = next != null ? next : raw.getGenericSuperclass();
            }
            return Object.class;
        }

        private static Type findCallInterface(Class<?> raw) {
            // Only the first interface assignable to Call is followed.
            for (Type itf : raw.getGenericInterfaces()) {
                if (Call.class.isAssignableFrom(rawType(itf))) return itf;
            }
            return null;
        }

        /**
         * Substitutes bound types for type variables, recursing into type arguments; unbound
         * variables become Object, while wildcards and generic arrays come back unchanged.
         */
        private static Type resolve(Type type, Map<TypeVariable<?>, Type> bindings) {
            if (type instanceof TypeVariable) {
                Type bound = bindings.get(type);
                return bound != null ? bound : Object.class;
            }
            if (type instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) type;
                Type[] args = p.getActualTypeArguments().clone();
                for (int i = 0; i < args.length; i++) args[i] = resolve(args[i], bindings);
                // TypeToken rebuilds the parameterized type from the substituted arguments, e.g.
                // List<T> with T bound to User becomes List<User>.
                return TypeToken.getParameterized(p.getRawType(), args).getType();
            }
            return type;
        }
    }
}
