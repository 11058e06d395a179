/*
 * Holds the server base address that request and image paths are appended to.
 */
package com.zennetor.animalwallpapers;

public class Configurations {
    public static final String SERVER_URL = "http://localhost:8080/";
}
