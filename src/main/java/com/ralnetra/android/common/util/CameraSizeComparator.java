package com.ralnetra.android.common.util;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * A simple comparator class which defines how the camera sizes are compared.
 */
public class CameraSizeComparator implements Comparator<Camera.Size>
{
    /**
     * Compares the two camera sizes and returns the comparison value.
     * 
     * @param object1
     *            The first camera size to compare
     * @param object2
     *            The second camera size to compare
     * 
     * @return The value based on how the sizes are compared.
     */
    @Override
    public int compare(Camera.Size object1, Camera.Size object2)
    {
        // Sorts ascending by width, then by height: 640x480, then 640x720, then 1280x720.
        // Subtraction needs dimensions far from int overflow.
        int returnValue = object1.width - object2.width;
        if( returnValue == 0 )
        {
            returnValue = object1.height - object2.height;
        }

        return returnValue;
    }

}
