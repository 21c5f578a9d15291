/*
 * Declares an empty model type with no fields or methods.
 */
package com.zendevan.library1.model;

public class AvatarModel {
}
