/*
 * Defines the request and response bodies of the risk-challenge call as Android Parcelables, so
 * they can be parcelled between components as well as sent as JSON. Request carries an array of
 * Answer objects. Response wraps a Payload whose Data holds an array of Question objects. Each
 * class writes its fields in writeToParcel and reads them back in the same order in its Parcel
 * constructor. Each also exposes a CREATOR that the framework and the typed-array helpers use to
 * rebuild instances, and getResponseType names Response as the type of the reply.
 */
package com.ralnetra.android.auth.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

import java.util.Arrays;

/**
 * Answers the security questions of a risk check; Response may carry new questions.
 */
public interface MFARiskChallengeOperation extends Operation {

	/**
	 * Gson sends answers as the JSON body. writeToParcel and Request(Parcel) keep the same order.
	 */
	public static class Request extends OperationRequest implements Parcelable {

		/**
		 * May be null; writeTypedArray then records a null marker and createTypedArray gives null
		 * back, so a request built without answers unparcels as null rather than as an empty
		 * array.
		 */
		public Answer[] answers;

		public Request() {
		}

		public Request(Parcel in) {
			// Reads the length, then rebuilds each element through Answer.CREATOR, mirroring the
			// writeTypedArray call in writeToParcel.
			answers = in.createTypedArray(Answer.CREATOR);
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeTypedArray(answers, flags);
		}

		public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
			public Request createFromParcel(Parcel in) {
				return new Request(in);
			}

			public Request[] newArray(int size) {
				return new Request[size];
			}
		};

		@Override
		public Class<? extends OperationResponse> getResponseType() {
			return Response.class;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			// Arrays.toString prints "null" for a null array and otherwise calls Answer.toString
			// on each element, which leaves out the answer text.
			builder.append("Request [answers=").append(Arrays.toString(answers));
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}

		/**
		 * One answer, paired with its question by questionId. answerText is left out of toString so
		 * it never reaches the log.
		 */
		public static class Answer implements Parcelable {

			public String questionId;
			public String answerText;

			public Answer() {
			}

			/**
			 * Must read questionId before answerText, the order writeToParcel writes them;
			 * swapping either side would put each string into the other field.
			 */
			public Answer(Parcel in) {
				questionId = in.readString();
				answerText = in.readString();
			}

			public int describeContents() {
				return 0;
			}

			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(questionId);
				dest.writeString(answerText);
			}

			public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
				public Answer createFromParcel(Parcel in) {
					return new Answer(in);
				}

				public Answer[] newArray(int size) {
					return new Answer[size];
				}
			};

			@Override
			public String toString() {
				StringBuilder builder = new StringBuilder();
				builder.append("Answer [questionId=").append(questionId);
				// Answer extends Object directly, so this appends only the class name and identity
				// hash code.
				builder.append(", toString()=").append(super.toString());
				builder.append("]");
				return builder.toString();
			}
		}
	}

	/**
	 * Parcels only riskChallenge, the payload the callers read.
	 */
	public static class Response extends OperationResponse implements Parcelable {

		/**
		 * Starts as an empty Payload, but Response(Parcel) replaces it with whatever was written,
		 * which is null if null was parcelled; getPayload returns it as is.
		 */
		public Payload riskChallenge = new Payload();

		public Response() {
		}

		public Response(Parcel in) {
			riskChallenge = in.readParcelable(Payload.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(riskChallenge, flags);
		}

		public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
			public Response createFromParcel(Parcel in) {
				return new Response(in);
			}

			public Response[] newArray(int size) {
				return new Response[size];
			}
		};

		/**
		 * Returns the same object held in riskChallenge.
		 */
		@Override
		public ResponsePayload getPayload() {
			return riskChallenge;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [riskChallenge=").append(riskChallenge);
			builder.append(", toString()=").append(super.toString());
			builder.append("]");
			return builder.toString();
		}

		/**
		 * The parent's fields are written first and read back first in Payload(Parcel); data
		 * follows.
		 */
		public static class Payload extends ResponsePayload implements Parcelable {

			public Data data = new Data();

			public Payload() {
			}

			public Payload(Parcel in) {
				super(in);
				// Read after super(in) because writeToParcel writes the parent's fields first;
				// readParcelable finds the Data class from the name stored with it, using Data's
				// class loader.
				data = in.readParcelable(Data.class.getClassLoader());
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				super.writeToParcel(dest, flags);
				dest.writeParcelable(data, flags);
			}

			public static final Parcelable.Creator<Payload> CREATOR = new Parcelable.Creator<Payload>() {
				public Payload createFromParcel(Parcel in) {
					return new Payload(in);
				}

				public Payload[] newArray(int size) {
					return new Payload[size];
				}
			};

			@Override
			public String toString() {
				StringBuilder builder = new StringBuilder();
				builder.append("Payload [data=").append(data);
				builder.append(", toString()=").append(super.toString());
				builder.append("]");
				return builder.toString();
			}

			/**
			 * Holds the replacement questions sent with error AA06.
			 */
			public static class Data implements Parcelable {

				/**
				 * Defaults to an empty array so a freshly built Data has zero questions rather
				 * than null; a Data rebuilt from a parcel that carried null holds null instead.
				 */
				public Question[] questions = new Question[]{};

				public Data() {
				}

				public Data(Parcel in) {
					questions = in.createTypedArray(Question.CREATOR);
				}

				public int describeContents() {
					return 0;
				}

				public void writeToParcel(Parcel dest, int flags) {
					dest.writeTypedArray(questions, flags);
				}

				public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
					public Data createFromParcel(Parcel in) {
						return new Data(in);
					}

					public Data[] newArray(int size) {
						return new Data[size];
					}
				};

				@Override
				public String toString() {
					StringBuilder builder = new StringBuilder();
					builder.append("Data [questions=").append(Arrays.toString(questions));
					builder.append(", toString()=").append(super.toString());
					builder.append("]");
					return builder.toString();
				}
			}
		}
	}
}
