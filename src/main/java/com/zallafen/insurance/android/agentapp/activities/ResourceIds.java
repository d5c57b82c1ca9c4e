/*
 * Holds one public static int array of fixed constants. No code in this class reads or changes
 * them.
 */
package com.zallafen.insurance.android.agentapp.activities;

public final class ResourceIds {

    public static final int[] ids = new int[]{2130903185, 2130903186, 2130903187, 2130903188, 2130903189,
            2130903190, 2130903300, 2130903488, 2130903491, 2130903512, 2130903520, 2130903541, 2130903542,
            2130903543, 2130903544, 2130903545, 2130903546, 2130903547, 2130903554, 2130903604, 2130903716};
}
