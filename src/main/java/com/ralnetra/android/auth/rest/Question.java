package com.ralnetra.android.auth.rest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A security question: its id, sent back with an answer, and its text.
 */
public class Question implements Parcelable {

	public String questionId;
	public String questionText;

	public Question() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Question(Parcel in) {
		questionId = in.readString();
		questionText = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(questionId);
		dest.writeString(questionText);
	}

	public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
		public Question createFromParcel(Parcel in) {
			return new Question(in);
		}

		public Question[] newArray(int size) {
			return new Question[size];
		}
	};

	/**
	 * Equal when id and text are equal, so a copy that went through a Parcel or an intent still
	 * matches the question it was made from.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Question other = (Question) obj;
		return (questionId == null ? other.questionId == null : questionId.equals(other.questionId))
				&& (questionText == null ? other.questionText == null : questionText.equals(other.questionText));
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((questionId == null) ? 0 : questionId.hashCode());
		result = prime * result + ((questionText == null) ? 0 : questionText.hashCode());
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Question [questionId=").append(questionId);
		builder.append(", questionText=").append(questionText);
		builder.append("]");
		return builder.toString();
	}
}
