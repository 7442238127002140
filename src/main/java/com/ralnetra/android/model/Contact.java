package com.ralnetra.android.model;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Parcelable contact holding addresses and phones with one selected entry of each. The
 * address-parse listener is not parceled, so a Contact rebuilt from a Parcel has none until
 * getSelectedAddressBundle(activity, listener) is called.
 */
public class Contact implements Parcelable {

    private String name = "";

    public static class Phone implements Parcelable {

        public String phone;
        public int type;

        public Phone(String phone, int type) {
            this.phone = phone;
            this.type = type;
        }

        public Phone(Parcel in) {
            this.phone = in.readString();
            this.type = in.readInt();
        }

        public static final Creator<Phone> CREATOR = new Creator<Phone>() {

            @Override
            public Phone createFromParcel(Parcel source) {
                return new Phone(source);
            }

            @Override
            public Phone[] newArray(int size) {
                return new Phone[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(phone);
            dest.writeInt(type);
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("Phone [phone=").append(phone)
                    .append(", type=").append(type)
                    .append(", toString()=").append(super.toString()).append("]");
            return builder.toString();
        }
    }

    /**
     * -1 means nothing selected yet. The selection getters move it to 0 on first read when the
     * list is non-empty. The setters do no range check, so a position outside the list makes the
     * next get throw.
     */
    private int selectedAddress = -1;
    private int selectedPhone = -1;
    private List<ContactAddress> addresses = new ArrayList<ContactAddress>(0);
    private List<Phone> phones = new ArrayList<Phone>(0);


    public interface OnAddressParsedListener {
        /**
         * The callback that is executed upon parsing the address selected
         * by the user.
         *
         * @param bundle The parsed address.
         */
        void onAddressParsed(Bundle bundle);
    }

    public Contact(String name) {
        this.name = name;
    }

    /**
     * Reads must stay in the same order as writeToParcel: name, selectedAddress, selectedPhone,
     * addresses, phones.
     */
    public Contact(Parcel in) {
        this.name = in.readString();
        this.selectedAddress = in.readInt();
        this.selectedPhone = in.readInt();
        // readList appends to the empty lists made by the field initializers, which run before
        // this constructor body.
        in.readList(addresses, ContactAddress.class.getClassLoader());
        in.readList(phones, Phone.class.getClassLoader());
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(final Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(final int size) {
            return new Contact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.selectedAddress);
        dest.writeInt(this.selectedPhone);
        dest.writeList(this.addresses);
        dest.writeList(this.phones);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Contact [name=").append(this.name)
                .append(", selectedAddress=").append(this.selectedAddress)
                .append(", selectedPhone=").append(this.selectedPhone)
                .append(", addresses=").append(this.addresses)
                .append(", phones=").append(this.phones)
                .append(", onAddressParsedListener=")
                .append(this.onAddressParsedListener)
                .append(", toString()=").append(super.toString()).append("]");
        return builder.toString();
    }

    /**
     * <p>
     * Adds a contacts address.
     * </p>
     *
     * @param address The contact's address.
     */
    public void addAddress(final ContactAddress address) {
        this.addresses.add(address);
    }

    /**
     * <p>
     * Adds a contacts phone number.
     * </p>
     *
     * @param phone The contact's phone number.
     * @param type The type of number.
     */
    public void addPhone(final String phone, final int type) {
        this.phones.add(new Phone(phone, type));
    }

    /**
     * @return The name of this {@code Contact}.
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return The selected address for this {@code Contact}.
     */
    public Bundle getSelectedAddressBundle() {
        Bundle bundle = null;
        if (this.addresses.size() > 0) {
            // Reading the bundle also commits the first address as the selection, so
            // getSelectedAddressPosition returns 0 afterwards rather than -1.
            if (this.selectedAddress == -1) {
                this.selectedAddress = 0;
            }
            final ContactAddress address = this.addresses.get(this.selectedAddress);
            bundle = address.getStructuredBundle();
        }
        return bundle;
    }

    /**
     * <p>
     * This method asynchronously parses the selected address. A structured
     * address yields its structured bundle. Otherwise the address is geo
     * coded; if that succeeds the geo coded address replaces the selected one
     * and its structured bundle is used, else a bundle holding the formatted
     * address is used. The listener is notified with the result, or with
     * {@code null} if there are no addresses.
     * </p>
     *
     * @param onAddressParsedListener The callback to be executed upon the
     *                                address being parsed.
     * @see {@link AddressParser}
     * @see {@link OnAddressParsedListener#onAddressParsed(Bundle)}
     */
    public void getSelectedAddressBundle(final FragmentActivity activity,
                                                  final OnAddressParsedListener onAddressParsedListener) {
        // The listener is kept on the Contact, not on the task. A second call replaces the
        // listener that an earlier, still-running parse will notify.
        this.onAddressParsedListener = onAddressParsedListener;
        if (addresses.size() > 0) {
            if (this.selectedAddress == -1) {
                this.selectedAddress = 0;
            }
            final ContactAddress address = this.addresses.get(this.selectedAddress);
            // The position is captured now, so the geocoded result replaces the address that was
            // selected when the task started, even if the selection changes meanwhile.
            new AddressParser(activity, this.selectedAddress).execute(address);
        } else {
            // There are no addresses so we'll just tell the listener to continue.
            if (onAddressParsedListener != null) {
                // With no addresses the listener is called at once on the calling thread, and no
                // progress dialog is shown.
                onAddressParsedListener.onAddressParsed(null);
            }
        }
    }

    /** @return The user selected address' position. */
    public int getSelectedAddressPosition() {
        return this.selectedAddress;
    }

    /**
     * <p>
     * Returns the selected phone number if the user has selected previously. If the user has
     * not selected a phone number then the first available number will be selected (if available)
     * and returned. If there are no available phone numbers then {@code null} will be returned.
     * </p>
     *
     * @return The selected phone number.
     */
    public String getSelectedPhone() {
        String selectedPhone = null;
        if (this.phones.size() > 0) {
            // Reading the phone also commits the first phone as the selection.
            if (this.selectedPhone == -1) {
                this.selectedPhone = 0;
            }
            final Phone phone = this.phones.get(this.selectedPhone);
            selectedPhone = phone.phone;
        }
        return selectedPhone;
    }

    /** @return The user selected phone's position. */
    public int getSelectedPhonePosition() {
        return this.selectedPhone;
    }

    /** @return The list of addresses for this {@code Contact}. */
    public List<ContactAddress> getAddresses() {
        return this.addresses;
    }

    /** @return The list of phones for this {@code Contact}. */
    public List<Phone> getPhones() {
        return this.phones;
    }

    /** @param selectedAddress The position of the selected address. */
    public void setSelectedAddressPosition(final int selectedAddress) {
        this.selectedAddress = selectedAddress;
    }

    /** @param selectedPhone The position of the selected phone. */
    public void setSelectedPhonePosition(final int selectedPhone) {
        this.selectedPhone = selectedPhone;
    }

    /**
     * Shows a progress dialog, resolves the address off the main thread, then dismisses the dialog
     * and notifies the listener.
     */
    private class AddressParser extends AsyncTask<ContactAddress, Void, Bundle> {
        private final FragmentActivity activity;
        private final int selectedPosition;
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        public AddressParser(final FragmentActivity activity, final int selectedPosition) {
            this.activity = activity;
            this.selectedPosition = selectedPosition;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the thread that called execute. Posting to the main looper
            // keeps the dialog show on the UI thread either way.
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    final Bundle args = new Bundle();
                    args.putString("dialog_fragment_message", "Accessing contact");
                    // 90000 ms is a 90 second timeout for the dialog.
                    args.putLong("dialog_progress_fragment_timeout_millis", 90000L);
                    final DialogFragment progressDialog = (DialogFragment)
                            Fragment.instantiate(activity, NfcuProgressDialogFragment.class.getName(), args);
                    // The "progress" tag must match the tag dismissed in onPostExecute.
                    progressDialog.show(activity.getSupportFragmentManager(), "progress");
                }
            });
        }

        @Override
        protected Bundle doInBackground(final ContactAddress... params) {
            Bundle bundle = null;
            // Only the first argument is used. A null address yields a null bundle.
            final ContactAddress address = params[0];
            if (address != null) {
                if (address.isStructured()) {
                    bundle = address.getStructuredBundle();
                } else {
                    try {
                        final String formattedAddress = address.getFormattedAddress();
                        final Geocoder coder = new Geocoder(activity);
                        // Asks for at most one match. Geocoder throws IOException when the network
                        // or the service is unavailable.
                        final List<Address> geocodedAddresses = coder.getFromLocationName(formattedAddress, 1);
                        if (geocodedAddresses != null && geocodedAddresses.size() != 0) {
                            final ContactAddress contactAddress = new ContactAddress(
                                    Locale.getDefault(), geocodedAddresses.get(0));
                            contactAddress.setFormattedAddress(formattedAddress);
                            contactAddress.setAddressType(address.getAddressType());
                            // Replacing the entry lets a later parse of this position skip
                            // geocoding, but only if the match filled all four fields that
                            // isStructured checks.
                            Contact.this.addresses.set(this.selectedPosition, contactAddress);
                            bundle = contactAddress.getStructuredBundle();
                        } else {
                            // With no match, the bundle carries only the formatted text under
                            // EXTRA_ADDRESS1.
                            bundle = address.getFormattedBundle();
                        }
                    } catch (final IOException e) {
                        bundle = address.getFormattedBundle();
                    }
                }
            }
            return bundle;
        }

        @Override
        protected void onPostExecute(final Bundle bundle) {
            // onPostExecute already runs on the main thread, so this dismissal is queued and runs
            // after the listener call below.
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    AndroidUtils.safeDismissDialogFragment(activity.getSupportFragmentManager(), "progress");
                }
            });
            // The listener is read at completion, so it is whichever was set last.
            if (Contact.this.onAddressParsedListener != null) {
                Contact.this.onAddressParsedListener.onAddressParsed(bundle);
            }
        }
    }

    private OnAddressParsedListener onAddressParsedListener;
}
