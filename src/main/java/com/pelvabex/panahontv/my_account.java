/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelvabex.panahontv;

public class my_account {
}
