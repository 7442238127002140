/*
 * Defines the request and response types for a risk-check operation, and all of them are
 * parcelable so they can pass through Android Parcels. Request collects device, network, location
 * and transaction-type details, and its getResponseType links it to Response. Response wraps a
 * Payload whose nested Data holds an array of Question objects. Every class writes its fields in a
 * fixed sequence and reads them back in the same sequence in its Parcel constructor, so any field
 * change must be made in both places. TransType is parcelled by constant name.
 */
package com.ralnetra.android.auth.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;

import java.util.Arrays;

public interface MFARiskCheckOperation extends Operation {

	public static class Request extends OperationRequest implements Parcelable {
		public Request() {

		}

		/**
		 * Reads the 21 fields in the same order writeToParcel writes them; transType, geoLocation
		 * and wifiNetworksData come back through their own CREATORs and are null if null was
		 * written.
		 */
		public Request(Parcel parcel) {
			this.deviceId = parcel.readString();
			this.transType = parcel.readParcelable(TransType.class.getClassLoader());
			this.ipAddress = parcel.readString();
			this.simId = parcel.readString();
			this.otherId = parcel.readString();
			this.devicePhoneNumber = parcel.readString();
			this.geoLocation = parcel.readParcelable(GeoLocation.class.getClassLoader());
			this.deviceModel = parcel.readString();
			// The boolean is stored as an int with 1 for true, so any other value reads as false.
			this.multitask = parcel.readInt() == 1;
			this.deviceName = parcel.readString();
			this.deviceSysName = parcel.readString();
			this.deviceSysVer = parcel.readString();
			this.languages = parcel.readString();
			this.macAddress = parcel.readString();
			this.wifiNetworksData = parcel.readParcelable(WifiNetworksData.class.getClassLoader());
			this.cellTowerId = parcel.readString();
			this.areaCode = parcel.readString();
			this.screenSize = parcel.readString();
			this.mcc = parcel.readString();
			this.mnc = parcel.readString();
			this.osId = parcel.readString();
		}

		public String deviceId;
		public TransType transType;
		public String ipAddress;
		public String simId;
		public String otherId;
		public String devicePhoneNumber;
		public GeoLocation geoLocation;
		public String deviceModel;
		/**
		 * Defaults to true on a newly built request; a parcelled copy takes the written value
		 * instead.
		 */
		public boolean multitask = true;
		public String deviceName;
		/**
		 * Preset to the literal "Android" for new requests; the Parcel constructor overwrites it
		 * with the parcelled value.
		 */
		public String deviceSysName = "Android";
		public String deviceSysVer;
		public String languages;
		public String macAddress;
		public WifiNetworksData wifiNetworksData;
		public String cellTowerId;
		public String areaCode;
		public String screenSize;
		public String mcc;
		public String mnc;
		public String osId;

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.deviceId);
			dest.writeParcelable(this.transType, flags);
			dest.writeString(this.ipAddress);
			dest.writeString(this.simId);
			dest.writeString(this.otherId);
			dest.writeString(this.devicePhoneNumber);
			dest.writeParcelable(this.geoLocation, flags);
			dest.writeString(this.deviceModel);
			dest.writeInt(this.multitask ? 1 : 0);
			dest.writeString(this.deviceName);
			dest.writeString(this.deviceSysName);
			dest.writeString(this.deviceSysVer);
			dest.writeString(this.languages);
			dest.writeString(this.macAddress);
			dest.writeParcelable(this.wifiNetworksData, flags);
			dest.writeString(this.cellTowerId);
			dest.writeString(this.areaCode);
			dest.writeString(this.screenSize);
			dest.writeString(this.mcc);
			dest.writeString(this.mnc);
			dest.writeString(this.osId);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
			public Request createFromParcel(Parcel parcel) {
				return new Request(parcel);
			}

			public Request[] newArray(int size) {
				return new Request[size];
			}
		};

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Request [deviceId=");
			builder.append(deviceId);
			builder.append(", transType=");
			builder.append(transType);
			builder.append(", ipAddress=");
			builder.append(ipAddress);
			builder.append(", simId=");
			builder.append(simId);
			builder.append(", otherId=");
			builder.append(otherId);
			builder.append(", devicePhoneNumber=");
			builder.append(devicePhoneNumber);
			builder.append(", geoLocation=");
			builder.append(geoLocation);
			builder.append(", deviceModel=");
			builder.append(deviceModel);
			builder.append(", multitask=");
			builder.append(multitask);
			builder.append(", deviceName=");
			builder.append(deviceName);
			builder.append(", deviceSysName=");
			builder.append(deviceSysName);
			builder.append(", deviceSysVer=");
			builder.append(deviceSysVer);
			builder.append(", languages=");
			builder.append(languages);
			builder.append(", macAddress=");
			builder.append(macAddress);
			builder.append(", wifiNetworksData=");
			builder.append(wifiNetworksData);
			builder.append(", cellTowerId=");
			builder.append(cellTowerId);
			builder.append(", areaCode=");
			builder.append(areaCode);
			builder.append(", screenSize=");
			builder.append(screenSize);
			builder.append(", mcc=");
			builder.append(mcc);
			builder.append(", mnc=");
			builder.append(mnc);
			builder.append(", osId=");
			builder.append(osId);
			builder.append(", toString()=");
			// Appends the inherited toString output after this class's own fields.
			builder.append(super.toString());
			builder.append("]");
			return builder.toString();
		}

		/**
		 * Pairs this request with the Response class defined below.
		 */
		@Override
		public Class<? extends OperationResponse> getResponseType() {
			return Response.class;
		}

		/**
		 * Returns the fixed method code 1 for every request of this type.
		 */
		@Override
		public int getHttpMethod() {
			return 1;
		}

		/**
		 * A nested description of a Wi-Fi network, parcelled as stationName, bbsid, signalStrength
		 * and then ssid; the constructor and writeToParcel must keep that order.
		 */
		public static class WifiNetworksData implements Parcelable {
			public WifiNetworksData() {

			}

			public WifiNetworksData(Parcel parcel) {
				this.stationName = parcel.readString();
				this.bbsid = parcel.readString();
				this.signalStrength = parcel.readInt();
				this.ssid = parcel.readString();
			}

			public String stationName;
			public String bbsid;
			public int signalStrength;
			public String ssid;

			public int describeContents() {
				return 0;
			}

			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(this.stationName);
				dest.writeString(this.bbsid);
				dest.writeInt(this.signalStrength);
				dest.writeString(this.ssid);
			}

			public static final Parcelable.Creator<WifiNetworksData> CREATOR = new Parcelable.Creator<WifiNetworksData>() {
				public WifiNetworksData[] newArray(int size) {
					return new WifiNetworksData[size];
				}

				public WifiNetworksData createFromParcel(Parcel parcel) {
					return new WifiNetworksData(parcel);
				}
			};

			@Override
			public String toString() {
				StringBuilder builder = new StringBuilder();
				builder.append("WifiNetworksData [stationName=");
				builder.append(stationName);
				builder.append(", bbsid=");
				builder.append(bbsid);
				builder.append(", signalStrength=");
				builder.append(signalStrength);
				builder.append(", ssid=");
				builder.append(ssid);
				builder.append(", toString()=");
				// Here super is Object, so this adds the class name and identity hash.
				builder.append(super.toString());
				builder.append("]");
				return builder.toString();
			}
		}

		/**
		 * Holds a location fix as two doubles, five ints and a long; the Parcel constructor reads
		 * them in the exact sequence writeToParcel writes them: the doubles, four ints, the long,
		 * then the last int.
		 */
		public static class GeoLocation implements Parcelable {
			public GeoLocation() {

			}

			public GeoLocation(Parcel parcel) {
				// A mismatch in type corrupts reads as much as a mismatch in order: readDouble
				// consumes eight bytes where readInt consumes four.
				this.geoLong = parcel.readDouble();
				this.geoLat = parcel.readDouble();
				this.geoHorAcc = parcel.readInt();
				this.geoAlt = parcel.readInt();
				this.geoHead = parcel.readInt();
				this.geoSpeed = parcel.readInt();
				this.geoTimestamp = parcel.readLong();
				this.geoStatus = parcel.readInt();
			}

			public double geoLong;
			public double geoLat;
			public int geoHorAcc;
			public int geoAlt;
			public int geoHead;
			public int geoSpeed;
			public long geoTimestamp;
			public int geoStatus;

			public void writeToParcel(Parcel dest, int flags) {
				dest.writeDouble(this.geoLong);
				dest.writeDouble(this.geoLat);
				dest.writeInt(this.geoHorAcc);
				dest.writeInt(this.geoAlt);
				dest.writeInt(this.geoHead);
				dest.writeInt(this.geoSpeed);
				dest.writeLong(this.geoTimestamp);
				dest.writeInt(this.geoStatus);
			}

			public static final Parcelable.Creator<GeoLocation> CREATOR = new Parcelable.Creator<GeoLocation>() {
				public GeoLocation[] newArray(int size) {
					return new GeoLocation[size];
				}

				public GeoLocation createFromParcel(Parcel parcel) {
					return new GeoLocation(parcel);
				}
			};

			public int describeContents() {
				return 0;
			}

			@Override
			public String toString() {
				StringBuilder builder = new StringBuilder();
				builder.append("GeoLocation [geoLong=");
				builder.append(geoLong);
				builder.append(", geoLat=");
				builder.append(geoLat);
				builder.append(", geoHorAcc=");
				builder.append(geoHorAcc);
				builder.append(", geoAlt=");
				builder.append(geoAlt);
				builder.append(", geoHead=");
				builder.append(geoHead);
				builder.append(", geoSpeed=");
				builder.append(geoSpeed);
				builder.append(", geoTimestamp=");
				builder.append(geoTimestamp);
				builder.append(", geoStatus=");
				builder.append(geoStatus);
				builder.append(", toString()=");
				builder.append(super.toString());
				builder.append("]");
				return builder.toString();
			}
		}

		/**
		 * Transaction type codes sent with the request. They are parcelled by name, so renaming a
		 * constant breaks reading parcels written with the old name, while reordering the
		 * constants does not.
		 */
		public enum TransType implements Parcelable {
			DEP,
			LGN,
			QLI,
			MBP,
			MMT,
			MMN,
			PLI,
			APC,
			CPC,
			RPC,
			ACH,
			CCAPP,
			NUM,
			EMAIL,
			BPADD,
			DCA,
			DCP,
			DCR,
			DCN,
			BPUPD,
			CSQA,
			CPW;

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// Writes only the constant's name, which createFromParcel turns back into the
				// constant.
				dest.writeString(name());
			}

			public static final Parcelable.Creator<TransType> CREATOR = new Parcelable.Creator<TransType>() {
				@Override
				public TransType createFromParcel(Parcel source) {
					// Enum.valueOf throws IllegalArgumentException if the string names no
					// constant, and NullPointerException if it is null.
					return Enum.valueOf(TransType.class, source.readString());
				}

				@Override
				public TransType[] newArray(int size) {
					return new TransType[size];
				}
			};
		}
	}

	/**
	 * Wraps the risk-check result in riskCheck, which getPayload exposes to callers as a generic
	 * ResponsePayload.
	 */
	public static class Response extends OperationResponse implements Parcelable {
		/**
		 * Starts as an empty Payload so getPayload on a new Response does not return null.
		 */
		public Payload riskCheck = new Payload();

		public Response() {
		}

		/**
		 * Reads only riskCheck, mirroring writeToParcel; a payload written as null comes back as
		 * null and replaces the default.
		 */
		public Response(Parcel parcel) {
			riskCheck = parcel.readParcelable(Payload.class.getClassLoader());
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(riskCheck, flags);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
			public Response createFromParcel(Parcel parcel) {
				return new Response(parcel);
			}

			public Response[] newArray(int size) {
				return new Response[size];
			}
		};

		/**
		 * Always returns true, marking this response for ordered broadcast delivery.
		 */
		@Override
		public boolean useOrderedBroadcast() {
			return true;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Response [riskCheck=");
			builder.append(riskCheck);
			builder.append(", toString()=");
			builder.append(super.toString());
			builder.append("]");
			return builder.toString();
		}

		@Override
		public ResponsePayload getPayload() {
			return riskCheck;
		}

		/**
		 * Adds a Data holding the questions to the fields that ResponsePayload parcels.
		 */
		public static class Payload extends ResponsePayload implements Parcelable {
			public Payload() {

			}

			/**
			 * The superclass reads its fields before data, matching writeToParcel, which writes
			 * the superclass fields first.
			 */
			public Payload(Parcel parcel) {
				super(parcel);
				// Data here is the nested Payload.Data, a different class from
				// LoginResponsePayload.Data that shares the simple name.
				data = parcel.readParcelable(Data.class.getClassLoader());
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				super.writeToParcel(dest, flags);
				dest.writeParcelable(data, flags);
			}

			public static final Parcelable.Creator<Payload> CREATOR = new Parcelable.Creator<Payload>() {
				public Payload createFromParcel(Parcel parcel) {
					return new Payload(parcel);
				}

				public Payload[] newArray(int size) {
					return new Payload[size];
				}
			};

			/**
			 * Defaults to an empty Data, so a newly built Payload exposes an empty questions array
			 * rather than null.
			 */
			public Data data = new Data();

			@Override
			public String toString() {
				StringBuilder builder = new StringBuilder();
				builder.append("Payload [data=");
				builder.append(data);
				builder.append(", toString()=");
				builder.append(super.toString());
				builder.append("]");
				return builder.toString();
			}

			/**
			 * Holds only the question array. An empty array is the default, but createTypedArray
			 * returns null when a null array was written.
			 */
			public static class Data implements Parcelable {
				public Data() {

				}

				public Data(Parcel parcel) {
					this.questions = parcel.createTypedArray(Question.CREATOR);
				}

				public Question[] questions = new Question[]{};

				/**
				 * writeTypedArray records the array's length, or a null marker, before the
				 * elements; createTypedArray relies on that.
				 */
				public void writeToParcel(Parcel dest, int flags) {
					dest.writeTypedArray(this.questions, flags);
				}

				public int describeContents() {
					return 0;
				}

				public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
					public Data createFromParcel(Parcel parcel) {
						return new Data(parcel);
					}

					public Data[] newArray(int size) {
						return new Data[size];
					}
				};

				@Override
				public String toString() {
					StringBuilder builder = new StringBuilder();
					builder.append("Data [questions=");
					// Arrays.toString prints the questions' contents, and prints "null" for a null
					// array.
					builder.append(Arrays.toString(questions));
					builder.append("]");
					return builder.toString();
				}
			}
		}
	}
}
