/*
 * Stand-in for EasyFloat's side pattern (com.lzf.easyfloat.enums.SidePattern).
 */
package com.lzf.easyfloat.enums;

public enum SidePattern {
    DEFAULT, RESULT_HORIZONTAL
}
