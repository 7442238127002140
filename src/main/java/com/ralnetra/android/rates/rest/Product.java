/*
 * Holds one rate product as plain public fields: its type, label and term enums, a main RateInfo,
 * an array of all rate entries and a list of History points. Every class and enum here implements
 * Parcelable, so a whole Product, with its nested objects, can be flattened into a Parcel and
 * rebuilt. Each Parcel constructor must read fields in the same order that its writeToParcel
 * writes them. A few helpers sit on top of the data: they map the type to display text, test for
 * equity types, parse timestamps and build the localized "as high/low as" label from string
 * resources.
 */
package com.ralnetra.android.rates.rest;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralnetra.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Product implements Parcelable {

  /**
   * Each constant crosses the Parcel as its name string. createFromParcel rebuilds it with
   * valueOf, which throws IllegalArgumentException for an unknown name, so renaming or removing a
   * constant breaks reading data written under the old name.
   */
  public static enum TypeType implements Parcelable {
    iAUTOL, AUTOL, CCARD, CHK, EQUITY, EQUITYL, MORTG, FED, IRA, MMSA, CERT, SAV;

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(name());
    }

    public static final Parcelable.Creator<TypeType> CREATOR = new Parcelable.Creator<Product.TypeType>() {
      @Override
      public TypeType createFromParcel(Parcel source) {
        return TypeType.valueOf(source.readString());
      }

      @Override
      public TypeType[] newArray(int size) {
        return new TypeType[size];
      }
    };
  }

  /**
   * Uses the same name-based parceling as TypeType. Names are case-sensitive, and LabelType.fixed
   * and TermType.fixed are distinct values of different enums.
   */
  public static enum LabelType implements Parcelable {
    fixed, adj, ldp, homepath, gov, signature, TangibleCollateral,
    CertificatePledgedLoans, sharesSecured, motorcycle, vehicle,
    checkingprotection, boat, fixedequity, homeequity, savings,
    customclub, mmsa, jumbo, iraedummsa, min, special, checking,
    creditcards, savefirst;

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(name());
    }

    public static final Parcelable.Creator<LabelType> CREATOR = new Parcelable.Creator<Product.LabelType>() {
      @Override
      public LabelType createFromParcel(Parcel source) {
        return LabelType.valueOf(source.readString());
      }

      @Override
      public LabelType[] newArray(int size) {
        return new LabelType[size];
      }
    };
  }

  public static enum TermType implements Parcelable {
    fixed, variable;

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(name());
    }

    public static final Parcelable.Creator<TermType> CREATOR = new Parcelable.Creator<Product.TermType>() {
      @Override
      public TermType createFromParcel(Parcel source) {
        return TermType.valueOf(source.readString());
      }

      @Override
      public TermType[] newArray(int size) {
        return new TermType[size];
      }
    };
  }

  /**
   * The value chooses which resource string getRateText formats.
   */
  public static enum RateType implements Parcelable {
    APR, APY;

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(name());
    }

    public static final Parcelable.Creator<RateType> CREATOR = new Parcelable.Creator<Product.RateType>() {
      @Override
      public RateType createFromParcel(Parcel source) {
        return RateType.valueOf(source.readString());
      }

      @Override
      public RateType[] newArray(int size) {
        return new RateType[size];
      }
    };
  }

  /**
   * All four fields stay as unparsed strings. The Parcel constructor reads them in exactly the
   * order writeToParcel writes them.
   */
  public static class History implements Parcelable {
    public String weekId;
    public String dayId;
    public String rate;
    public String effectiveDate;

    public History() {
    }

    public History(Parcel in) {
      weekId = in.readString();
      dayId = in.readString();
      rate = in.readString();
      effectiveDate = in.readString();
    }

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(weekId);
      dest.writeString(dayId);
      dest.writeString(rate);
      dest.writeString(effectiveDate);
    }

    public static final Parcelable.Creator<History> CREATOR = new Parcelable.Creator<Product.History>() {
      @Override
      public History createFromParcel(Parcel source) {
        return new History(source);
      }

      @Override
      public History[] newArray(int size) {
        return new History[size];
      }
    };

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      // The output ends with Object's default toString, that is, the class name and hash code.
      builder.append("History [weekId=").append(weekId).append(", dayId=")
          .append(dayId).append(", rate=").append(rate)
          .append(", effectiveDate=").append(effectiveDate)
          .append(", toString()=").append(super.toString()).append("]");
      return builder.toString();
    }
  }

  /**
   * Holds one rate entry, mostly as strings. The Parcel constructor and writeToParcel must keep
   * the same field order, with the two enums and the double at matching positions.
   */
  public static class RateInfo implements Parcelable {
    public String rateId;
    public String rate;
    public RateType rateType;
    public String points;
    public double interest;
    public String compoundCredit;
    public String order;
    public String cap;
    public String lty;
    public String maxEquity;
    public String minDeposit;
    public String repayment;
    public String effectiveDate;
    public String termDesc;
    public String amountDesc;
    public String conditions;
    public String productId;
    public String productName;
    public TypeType productType;

    public RateInfo() {
    }

    public RateInfo(Parcel in) {
      rateId = in.readString();
      rate = in.readString();
      // readParcelable returns null when null was written, so rateType and productType can come
      // back null after a round trip.
      rateType = in.readParcelable(RateType.class.getClassLoader());
      points = in.readString();
      // interest is the only primitive field. It must stay at this position to line up with
      // writeDouble.
      interest = in.readDouble();
      compoundCredit = in.readString();
      order = in.readString();
      cap = in.readString();
      lty = in.readString();
      maxEquity = in.readString();
      minDeposit = in.readString();
      repayment = in.readString();
      effectiveDate = in.readString();
      termDesc = in.readString();
      amountDesc = in.readString();
      conditions = in.readString();
      productId = in.readString();
      productName = in.readString();
      productType = in.readParcelable(TypeType.class.getClassLoader());
    }

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(rateId);
      dest.writeString(rate);
      dest.writeParcelable(rateType, flags);
      dest.writeString(points);
      dest.writeDouble(interest);
      dest.writeString(compoundCredit);
      dest.writeString(order);
      dest.writeString(cap);
      dest.writeString(lty);
      dest.writeString(maxEquity);
      dest.writeString(minDeposit);
      dest.writeString(repayment);
      dest.writeString(effectiveDate);
      dest.writeString(termDesc);
      dest.writeString(amountDesc);
      dest.writeString(conditions);
      dest.writeString(productId);
      dest.writeString(productName);
      dest.writeParcelable(productType, flags);
    }

    public static final Parcelable.Creator<RateInfo> CREATOR = new Parcelable.Creator<Product.RateInfo>() {
      @Override
      public RateInfo createFromParcel(Parcel source) {
        return new RateInfo(source);
      }

      @Override
      public RateInfo[] newArray(int size) {
        return new RateInfo[size];
      }
    };

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("RateInfo [rateId=").append(rateId).append(", rate=")
          .append(rate).append(", rateType=").append(rateType)
          .append(", points=").append(points).append(", interest=")
          .append(interest).append(", compoundCredit=").append(compoundCredit)
          .append(", order=").append(order).append(", cap=").append(cap)
          .append(", lty=").append(lty).append(", maxEquity=")
          .append(maxEquity).append(", minDeposit=").append(minDeposit)
          .append(", repayment=").append(repayment).append(", effectiveDate=")
          .append(effectiveDate).append(", termDesc=").append(termDesc)
          .append(", amountDesc=").append(amountDesc).append(", conditions=")
          .append(conditions).append(", productId=").append(productId)
          .append(", productName=").append(productName)
          .append(", productType=").append(productType)
          .append(", toString()=").append(super.toString()).append("]");
      return builder.toString();
    }

    /**
     * Scans linearly and returns the first product whose id matches, ignoring case, or null if
     * none match or the array is empty. A null productId argument throws NullPointerException
     * because equalsIgnoreCase is called on it, while a product with a null id is just skipped.
     */
    public static Product findProduct(String productId, Product[] products) {
      Product parentProduct = null;

      for (Product product : products) {
        if (productId.equalsIgnoreCase(product.productId)) {
          parentProduct = product;
          break;
        }
      }
      return parentProduct;
    }

    public String getRateText(Resources res) {
      String rateText;

      // For APY the as_high_as resource is formatted with the type name plus an asterisk, for
      // example "APY*". APR and a null rateType both take the as_low_as branch, and the null case
      // formats as "null".
      if (rateType == Product.RateType.APY) {
        rateText = String.format(res.getString(R.string.as_high_as), rateType
            + "*");
      } else {
        rateText = String.format(res.getString(R.string.as_low_as), rateType);
      }

      return rateText;
    }
  }

  public String productId;
  public String group;
  public TypeType type;
  public LabelType label;
  public String name;
  public boolean featured;
  public String promo;
  public String disclosure;
  public TermType term;
  /**
   * rateInfo and rateInfoAll are parceled independently, so after unparceling the single entry is
   * its own object, not an element of the array.
   */
  public RateInfo rateInfo;
  public RateInfo[] rateInfoAll;
  public List<Product.History> history;

  public Product() {
  }

  public Product(Parcel in) {
    productId = in.readString();
    group = in.readString();
    type = in.readParcelable(TypeType.class.getClassLoader());
    label = in.readParcelable(LabelType.class.getClassLoader());
    name = in.readString();
    // The boolean is stored as 1 or 0, and any value other than 1 reads back as false.
    featured = in.readInt() == 1;
    promo = in.readString();
    disclosure = in.readString();
    term = in.readParcelable(TermType.class.getClassLoader());
    rateInfo = in.readParcelable(RateInfo.class.getClassLoader());
    // createTypedArray uses RateInfo.CREATOR directly; a null array written by writeTypedArray
    // comes back as null.
    rateInfoAll = in.createTypedArray(RateInfo.CREATOR);
    // The list is allocated before readList fills it, so a history that was null when written
    // arrives as an empty list, not null.
    history = new ArrayList<Product.History>();
    // Product's class loader resolves the History class named in the data that writeList produced.
    in.readList(history, getClass().getClassLoader());
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Must match Product(Parcel) field by field. A new field needs a write here and a read there at
   * the same position, or every later field is read wrongly.
   */
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(productId);
    dest.writeString(group);
    dest.writeParcelable(type, flags);
    dest.writeParcelable(label, flags);
    dest.writeString(name);
    dest.writeInt(featured ? 1 : 0);
    dest.writeString(promo);
    dest.writeString(disclosure);
    dest.writeParcelable(term, flags);
    dest.writeParcelable(rateInfo, flags);
    dest.writeTypedArray(rateInfoAll, flags);
    // writeList sends each element through the generic value path, tagging it with its Parcelable
    // class name so readList can find History.CREATOR.
    dest.writeList(history);
  }

  public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
    @Override
    public Product createFromParcel(Parcel source) {
      return new Product(source);
    }

    @Override
    public Product[] newArray(int size) {
      return new Product[size];
    }
  };

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Nests RateInfo.toString for the main entry and Arrays.toString for the array, so the output
    // can be long.
    builder.append("Product [productId=").append(productId).append(", group=")
        .append(group).append(", type=").append(type).append(", label=")
        .append(label).append(", name=").append(name).append(", featured=")
        .append(featured).append(", promo=").append(promo)
        .append(", disclosure=").append(disclosure).append(", term=")
        .append(term).append(", rateInfo=").append(rateInfo)
        .append(", rateInfoAll=").append(Arrays.toString(rateInfoAll))
        .append(", history=").append(history).append(", toString()=")
        .append(super.toString()).append("]");
    return builder.toString();
  }

  public String getReadableType() {
    String readableType = "";

    // A null type throws NullPointerException at the switch. FED has no case, so it returns the
    // empty string.
    switch (type) {
    case MORTG:
      readableType = "Mortgage";
      break;
    case AUTOL:
    case iAUTOL:
      readableType = "Auto Loan";
      break;
    case EQUITY:
    case EQUITYL:
      readableType = "Equity Loan";
      break;
    case SAV:
    case MMSA:
    case IRA:
    case CERT:
      // Four savings-style types share one label; for example, IRA and CERT both give "Saving
      // Account".
      readableType = "Saving Account";
      break;
    case CHK:
      readableType = "Checking Account";
      break;
    case CCARD:
      readableType = "Credit Card";
      break;
    }

    return readableType;
  }

  public boolean isEquityOrEquityLine() {
    // A null type throws NullPointerException. Comparing enum constants with equals is the same as
    // comparing identity.
    return type.equals(TypeType.EQUITY) || type.equals(TypeType.EQUITYL);
  }

  /**
   * Returns null when the input cannot be parsed. Z expects a numeric offset such as -0500.
   */
  public Date getDate(String input) {
    // A new formatter is built on every call, so no instance is shared between threads;
    // SimpleDateFormat is not thread-safe. It uses the default locale and time zone.
    SimpleDateFormat dateFormatter = new SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ssZ");
    Date date = null;
    
    try {
      // parse(String) reads from the start of the text and ignores anything left after a full
      // match, such as extra characters after the offset.
      date = dateFormatter.parse(input);
    } catch (ParseException e) {
    }

    return date;
  }
}
