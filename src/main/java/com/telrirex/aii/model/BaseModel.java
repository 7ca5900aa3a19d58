/*
 * Declares an empty model class with no fields or methods.
 */
package com.telrirex.aii.model;

public class BaseModel {
}
