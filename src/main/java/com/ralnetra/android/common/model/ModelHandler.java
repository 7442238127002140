package com.ralnetra.android.common.model;

import android.os.Parcelable;

import org.xml.sax.helpers.DefaultHandler;

public abstract class ModelHandler<T extends Parcelable> extends DefaultHandler {

  /**
   * Set or append to the current string block.
   * @param currentValue The string currently set to the model object attribute
   * @param value The string value that should be append or set to the model
   *          object attribute
   * @return Resulting string to be set to the model object
   */
  protected String setOrAppend(String currentValue, String value) {
    return setOrAppend(currentValue, value, true);
  }

  /**
   * Set or append to the current string block with possible new line character.
   * @param currentValue The string currently set to the model object attribute
   * @param value The string value that should be append or set to the model
   *          object attribute
   * @param newLine Should new line be inserted before appending?
   * @return Resulting string to be set to the model object
   */
  protected String setOrAppend(String currentValue, String value, boolean newLine) {
    String nextValue = value;
    // An identical chunk keeps the current value, so a value delivered twice is not doubled.
    if (currentValue != null && value != null && currentValue.equals(value)) {
      nextValue = currentValue;
    } else if (newLine) {
      // With no current text the new value is used as-is. Otherwise a newline separates the chunks
      // unless the text already ends with one: "a" and "b" give "a\nb", and "a\n" and "b" give
      // "a\nb".
      if (currentValue != null && currentValue.length() != 0) {
        if (currentValue.endsWith("\n")) {
          nextValue = currentValue.concat(value);
        } else {
          nextValue = currentValue.concat("\n" + value);
        }
      }
    } else if (currentValue != null) {
      // Without a newline the chunks are joined directly. A null current value yields the new
      // value unchanged.
      nextValue = currentValue.concat(value);
    }
    return nextValue;
  }

  /**
   * @return the model object parsed from the XML string
   */
  public abstract T getModel();
}
