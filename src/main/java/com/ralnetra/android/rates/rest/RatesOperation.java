package com.ralnetra.android.rates.rest;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.rates.rest.Product.RateInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fetches the products and their rates.
 */
public interface RatesOperation extends Operation {

  /**
   * Carries no fields: Gson sends {} as the body, writeToParcel writes nothing and Request(Parcel)
   * reads nothing.
   */
  public static class Request extends OperationRequest implements Parcelable {

    public Request() {
    }

    public Request(Parcel in) {
    }

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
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
      builder.append("Request [toString()=").append(super.toString());
      builder.append("]");
      return builder.toString();
    }
  }

  /**
   * Parcels only productInfo, the payload the callers read.
   */
  public static class Response extends OperationResponse implements Parcelable {

    public Payload productInfo = new Payload();

    public Response() {
    }

    public Response(Parcel in) {
      productInfo = in.readParcelable(Payload.class.getClassLoader());
    }

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(productInfo, flags);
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
     * Returns the same object held in productInfo.
     */
    @Override
    public ResponsePayload getPayload() {
      return productInfo;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Response [productInfo=").append(productInfo);
      builder.append(", toString()=").append(super.toString());
      builder.append("]");
      return builder.toString();
    }

    /**
     * The parent's fields are written first and read back first in Payload(Parcel); data follows.
     */
    public static class Payload extends ResponsePayload implements Parcelable {

      public Data data = new Data();

      public Payload() {
      }

      public Payload(Parcel in) {
        super(in);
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
       * products starts empty. The lists the rates tabs show are built from it on each call.
       */
      public static class Data implements Parcelable {

        public Product[] products = new Product[0];

        public Data() {
        }

        public Data(Parcel in) {
          products = in.createTypedArray(Product.CREATOR);
        }

        public int describeContents() {
          return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
          dest.writeTypedArray(products, flags);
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
          builder.append("Data [products=").append(Arrays.toString(products));
          builder.append(", toString()=").append(super.toString());
          builder.append("]");
          return builder.toString();
        }

        /**
         * The headline rate (rateInfo) of every featured product, in the order of products. Each
         * rate is linked to its product first, see linkToProduct.
         */
        public List<RateInfo> getFeaturedRates() {
          List<RateInfo> featuredRates = new ArrayList<RateInfo>();
          if (products != null) {
            for (Product product : products) {
              if (product.featured && product.rateInfo != null) {
                featuredRates.add(linkToProduct(product.rateInfo, product));
              }
            }
          }
          return featuredRates;
        }

        /**
         * The distinct product groups, in the order they first appear in products. A product
         * without a group is left out.
         */
        public List<String> getProductGroups() {
          List<String> productGroups = new ArrayList<String>();
          if (products != null) {
            for (Product product : products) {
              if (product.group != null && !productGroups.contains(product.group)) {
                productGroups.add(product.group);
              }
            }
          }
          return productGroups;
        }

        /**
         * Every term rate (rateInfoAll) of the products whose group equals the given one, in the
         * order of products; a product without term rates gives its headline rate instead. Each
         * rate is linked to its product first.
         */
        public List<RateInfo> getGroupRates(String productGroup) {
          List<RateInfo> groupRates = new ArrayList<RateInfo>();
          if (products != null) {
            for (Product product : products) {
              if (product.group == null || !product.group.equals(productGroup)) {
                continue;
              }
              if (product.rateInfoAll != null && product.rateInfoAll.length > 0) {
                for (RateInfo rateInfo : product.rateInfoAll) {
                  groupRates.add(linkToProduct(rateInfo, product));
                }
              } else if (product.rateInfo != null) {
                groupRates.add(linkToProduct(product.rateInfo, product));
              }
            }
          }
          return groupRates;
        }

        /**
         * Copies the product's id, name and type into the rate: the list rows show productName and
         * productType, and RateDetailActivity finds the product again by productId.
         */
        private static RateInfo linkToProduct(RateInfo rateInfo, Product product) {
          rateInfo.productId = product.productId;
          rateInfo.productName = product.name;
          rateInfo.productType = product.type;
          return rateInfo;
        }
      }
    }
  }
}
