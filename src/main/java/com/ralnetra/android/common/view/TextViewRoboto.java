/*
 * A TextView that sets its font from one of eighteen Roboto and Roboto Condensed asset files,
 * loaded through the shared RobotoTypefaces cache. The XML constructors read an integer code from
 * the TextViewRoboto attributes, while the code-only constructor uses the regular face.
 * getRobotoTypeFace turns the code into an asset path by comparing it against the integer
 * constants below.
 */
package com.ralnetra.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralnetra.android.R;

/**
 * Branded textviews (FONTS and stylings)
 */
public class TextViewRoboto extends TextView {

	/**
	 * Codes 0 to 11 select the plain Roboto faces; getRobotoTypeFace compares the attribute's
	 * integer value against them.
	 */
	private static final int ROBOTO_BLACK = 0;
	private static final int ROBOTO_BLACK_ITALIC = 1;
	private static final int ROBOTO_BOLD = 2;
	private static final int ROBOTO_BOLD_ITALIC = 3;
	private static final int ROBOTO_ITALIC = 4;
	private static final int ROBOTO_LIGHT = 5;
	private static final int ROBOTO_LIGHT_ITALIC = 6;
	private static final int ROBOTO_MEDIUM = 7;
	private static final int ROBOTO_MEDIUM_ITALIC = 8;
	private static final int ROBOTO_REGULAR = 9;
	private static final int ROBOTO_THIN = 10;
	private static final int ROBOTO_THIN_ITALIC = 11;

	/**
	 * Condensed codes continue the numbering at 12, so an XML value of 12 picks
	 * RobotoCondensed-Bold.ttf.
	 */
	private static final int ROBOTOCONDENSED_BOLD = 12;
	private static final int ROBOTOCONDENSED_BOLD_ITALIC = 13;
	private static final int ROBOTOCONDENSED_ITALIC = 14;
	private static final int ROBOTOCONDENSED_LIGHT = 15;
	private static final int ROBOTOCONDENSED_LIGHT_ITALIC = 16;
	private static final int ROBOTOCONDENSED_REGULAR = 17;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public TextViewRoboto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setRobotoTypeFace(attrs);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public TextViewRoboto(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRobotoTypeFace(attrs);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context
	 */
	public TextViewRoboto(Context context) {
		super(context);
		// No AttributeSet exists here, so the regular face (code 9) is applied directly without
		// reading attributes.
		Typeface typeface = getRobotoTypeFace(ROBOTO_REGULAR);
		setTypeface(typeface);
	}

	/**
	 * Resolve Roboto typeface.
	 * 
	 * @param attrs
	 *            the attrs
	 */
	private void setRobotoTypeFace(AttributeSet attrs) {
		TypedArray attributeArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.TextViewRoboto);
		// Reads the value at the first index the TypedArray reports; an absent value falls back to
		// code 9, the regular face.
		int robotoTypefaceIndex = attributeArray.getIndex(0);
		int typeFace = attributeArray.getInt(robotoTypefaceIndex, ROBOTO_REGULAR);
		Typeface typeface = getRobotoTypeFace(typeFace);
		// The typeface is null when its asset could not be loaded, and is passed to setTypeface as
		// it is.
		setTypeface(typeface);
		// Recycled once the value has been read, since the array is not used again.
		attributeArray.recycle();
	}

	/**
	 * Gets the roboto type face.
	 * 
	 * @param robotoTypeface
	 *            the roboto type face
	 * @return the roboto type face
	 */
	private Typeface getRobotoTypeFace(int robotoTypeface) {
		Typeface typeface;
		// Each case passes the same path string as the matching RobotoTypefaces constant, so both
		// spellings share one cache entry.
		switch (robotoTypeface) {
		case ROBOTO_BLACK:
			typeface = RobotoTypefaces.get(this.getContext(),
					"Roboto/Roboto-Black.ttf");
			break;
		case ROBOTO_BLACK_ITALIC:
			typeface = RobotoTypefaces.get(this.getContext(),
					"Roboto/Roboto-BlackItalic.ttf");
			break;
		case ROBOTO_BOLD:
			typeface = RobotoTypefaces.get(this.getContext(),
					"Roboto/Roboto-Bold.ttf");
			break;
		case ROBOTO_BOLD_ITALIC:
			typeface = RobotoTypefaces.get(this.getContext(),
					"Roboto/Roboto-BoldItalic.ttf");
			break;
		case ROBOTO_ITALIC:
			typeface = RobotoTypefaces.get(this.getContext(),
					"Roboto/Roboto-Italic.ttf");
			break;
		case ROBOTO_LIGHT:
			typeface = RobotoTypefaces.get(this.getContext(),
					"Roboto/Roboto-Light.ttf");
			break;
		case ROBOTO_LIGHT_ITALIC:
			typeface = RobotoTypefaces.get(this.getContext(),
					"Roboto/Roboto-LightItalic.ttf");
			break;
		case ROBOTO_MEDIUM:
			typeface = RobotoTypefaces.get(this.getContext(),
					"Roboto/Roboto-Medium.ttf");
			break;
		case ROBOTO_MEDIUM_ITALIC:
			typeface = RobotoTypefaces.get(this.getContext(),
					"Roboto/Roboto-MediumItalic.ttf");
			break;
		case ROBOTO_REGULAR:
			typeface = RobotoTypefaces.get(this.getContext(),
					"Roboto/Roboto-Regular.ttf");
			break;
		case ROBOTO_THIN:
			typeface = RobotoTypefaces.get(this.getContext(),
					"Roboto/Roboto-Thin.ttf");
			break;
		case ROBOTO_THIN_ITALIC:
			typeface = RobotoTypefaces.get(this.getContext(),
					"Roboto/Roboto-ThinItalic.ttf");
			break;

		case ROBOTOCONDENSED_BOLD:
			typeface = RobotoTypefaces.get(this.getContext(),
					"RobotoCondensed/RobotoCondensed-Bold.ttf");
			break;
		case ROBOTOCONDENSED_BOLD_ITALIC:
			typeface = RobotoTypefaces.get(this.getContext(),
					"RobotoCondensed/RobotoCondensed-BoldItalic.ttf");
			break;
		case ROBOTOCONDENSED_ITALIC:
			typeface = RobotoTypefaces.get(this.getContext(),
					"RobotoCondensed/RobotoCondensed-Italic.ttf");
			break;
		case ROBOTOCONDENSED_LIGHT:
			typeface = RobotoTypefaces.get(this.getContext(),
					"RobotoCondensed/RobotoCondensed-Light.ttf");
			break;
		case ROBOTOCONDENSED_LIGHT_ITALIC:
			typeface = RobotoTypefaces.get(this.getContext(),
					"RobotoCondensed/RobotoCondensed-LightItalic.ttf");
			break;
		case ROBOTOCONDENSED_REGULAR:
			typeface = RobotoTypefaces.get(this.getContext(),
					"RobotoCondensed/RobotoCondensed-Regular.ttf");
			break;
		// Codes outside 0 to 17 fall back to the regular Roboto face, the same as code 9.
		default:
			typeface = RobotoTypefaces.get(this.getContext(),
					"Roboto/Roboto-Regular.ttf");
			break;
		}

		return typeface;
	}
}
