/*
 * Response whose payload is a SpecialBean with three type parameters.
 */
package com.lib.http.bean;

public class SpecialResponse<T, B, TO> extends Response<SpecialBean<T, B, TO>> {

}
