/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenvoria.essc.frame.wait;

public class Shelter {

}
