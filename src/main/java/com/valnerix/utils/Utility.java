/*
 * Holds a static string map and a string list that the whole process shares.
 */
package com.valnerix.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class Utility {
    public static HashMap<String, String> map = new HashMap<>();
    public static ArrayList<String> updatedApps = new ArrayList<>();
}
