package com.welrano.utils;

/**
 * Marks the classes and interfaces that obfuscation must keep.
 */
public interface PTNotProguard {
}
