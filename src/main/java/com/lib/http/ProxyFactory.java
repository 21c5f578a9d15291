/*
 * Turns a request interface into a JDK dynamic proxy whose calls become Call objects. Each
 * invocation of a method not declared by Object looks up a MethodHandler for that Method, building
 * and caching it only the first time. It then binds the arguments and returns the call the handler
 * creates. The cache is shared by all proxies from one factory and guarded by a lock. Static
 * helpers hold a global debug flag and test response codes against 200.
 */
package com.lib.http;

import com.lib.http.bean.Response;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 通过jdk提供的Proxy类为接口生成动态代理，由代理来发送网络请求
 */
public class ProxyFactory {
    private static boolean               debug;
    /** 请求成功的响应状态码 **/
    private static final int             CODE_OK                   = 200;
    public static final int              CODE_NOT_ACCEPTABLE       = 406;
    /** 需要代理身份认证状态码 **/
    public static final int              CODE_PROXY_AUTH_REQUIRED  = 407;
    /** 请求超时状态码 **/
    public static final int              CODE_REQUEST_TIMEOUT      = 408;
    /**
     * Keyed by Method, so every proxy from this factory reuses one handler per interface method.
     * Access is synchronized on the map.
     */
    private final Map<Method,MethodHandler> handlerCache              = new LinkedHashMap<>();

    public ProxyFactory(ProxyFactoryBuilder proxyFactoryBuilder){
    }

    static MethodHandler resolveHandler(ProxyFactory factory, Method method){
        return factory.getOrCreateHandler(method);
    }

    public static boolean isDebug(){
        return debug;
    }

    private MethodHandler getOrCreateHandler(Method method){
        // Lookup and creation happen under one lock, so two threads hitting the same method for
        // the first time build only one handler.
        synchronized(handlerCache){
            MethodHandler handler=handlerCache.get(method);
            if(handler==null){
                handler=new MethodHandler.MethodHandlerBuilder(method).build();
                handlerCache.put(method,handler);
            }
            return handler;
        }
    }

    /**
     * A null response counts as failure; otherwise only code 200 passes.
     */
    public static boolean isSuccess(Response resp){
        return resp!=null&&CODE_OK==resp.getCode();
    }

    public static boolean isSuccessCode(int code){
        return CODE_OK==code;
    }

    public static void setDebug(boolean isPrintLog){
        debug=isPrintLog;
    }

    /**
     * 通过jdk提供的Proxy类来动态代理接口
     * @param clazz 要代理的接口
     */
    public <T> T create(final Class<T> clazz){
        return (T)Proxy.newProxyInstance(clazz.getClassLoader(),new Class<?>[]{clazz},new InvocationHandler(){
            //invoke里面传入：代理实例本身，代理方法的Method对象，方法参数
            @Override
            public Object invoke(Object proxy, Method method, Object... params) throws Throwable{
                // Methods such as toString or hashCode run on the InvocationHandler itself, so
                // they never build a call.
                if(method.getDeclaringClass()==Object.class){
                    //Object中声明的方法直接在InvocationHandler自身上调用，不发送请求
                    return method.invoke(this,params);
                }
                return resolveHandler(ProxyFactory.this,method).applyArgs(params).createCall();
            }
        });
    }

    /**
     * ProxyFactory的构造函数需要的东西，用Builder模式构造
     */
    public static final class ProxyFactoryBuilder{
        public ProxyFactory build(){
            return new ProxyFactory(this);
        }
    }
}
