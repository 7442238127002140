package com.ralnetra.android.tools.utils;

import android.content.Context;
import android.util.Log;

import com.ralnetra.android.common.util.AndroidUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CurrencyRatesUtil {
    private static final String TAG = AndroidUtils.createTag(CurrencyRatesUtil.class);

    /* Locations for saved data */
    private static final String LOCATION_CURRENCY_RATES_FILE = "currency_rates.txt";
    private static final String LOCATION_CURRENCY_DATE_FILE = "currency_date.txt";

    /**
     * Writes one Currency.toString line per rate, and writes the date to a separate file.
     * MODE_PRIVATE replaces any earlier contents. Errors are swallowed, and a failed rates write
     * does not skip the date write.
     */
    public static void saveRates(Context context, String[] currencyRates, String lastUpdatedDate) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(
                    LOCATION_CURRENCY_RATES_FILE, Context.MODE_PRIVATE);

            StringBuilder content = new StringBuilder();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            for (int x = 0; x < currencyRates.length; x++) {
                // The "\n" separator must match the split in retrieveRates.
                content.append(currencyRates[x] + "\n");
            }

            // Encoded with the platform default charset. retrieveRates decodes the same way, and
            // symbols such as руб depend on the two matching.
            baos.write(content.toString().getBytes());
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException io) {
            // No problem here.
        } catch (IOException io) {
            // this could be a problem.
        } finally {
            closeQuietly(fos);
        }

        // Now we attempt to write the last updated date.
        fos = null;
        try {
            fos = context.openFileOutput(
                    LOCATION_CURRENCY_DATE_FILE, Context.MODE_PRIVATE);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A null date is written as the text "null", which CurrencyMap later fails to parse,
            // leaving its date null.
            baos.write(("" + lastUpdatedDate).getBytes());
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException io) {
            // No problem here.
        } catch (IOException io) {
            // this could be a problem.
        } finally {
            closeQuietly(fos);
        }

        // There could be issues here, but we don't care, because it will
        // not stop the app from running.
    }

    /**
     * Returns null if the file is missing or unreadable. An empty file yields one empty line,
     * which retrieveMap logs and skips.
     */
    public static String[] retrieveRates(Context context) {
        String[] rateList = null;
        FileInputStream fis = null;

        try {
            fis = context.openFileInput(LOCATION_CURRENCY_RATES_FILE);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i;

            // read the file byte by byte until the end of the stream
            while ((i = fis.read()) != -1) {
                baos.write(i);
            }

            fis.close();
            final byte[] bytes = baos.toByteArray();
            String fileText = new String(bytes);
            rateList = fileText.split("\n");
        } catch (FileNotFoundException io) {
            // No problem here.
        } catch (IOException io) {
            // this could be a problem.
        } finally {
            closeQuietly(fis);
        }

        return rateList;
    }

    /**
     * Returns null if the file is missing or unreadable.
     */
    public static String retrieveDate(Context context) {
        String dateString = null;
        FileInputStream fis = null;

        try {
            fis = context.openFileInput(LOCATION_CURRENCY_DATE_FILE);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i;

            // read the file byte by byte until the end of the stream
            while ((i = fis.read()) != -1) {
                baos.write(i);
            }

            fis.close();
            byte[] bytes = baos.toByteArray();
            dateString = new String(bytes);
        } catch (FileNotFoundException io) {
            // No problem here.
        } catch (IOException io) {
            // this could be a problem.
        } finally {
            closeQuietly(fis);
        }

        return dateString;
    }

    /**
     * savedRates must not be null, because it is iterated directly.
     */
    public static CurrencyMap retrieveMap(Context c, String[] savedRates, String updateDate) {
        List<String[]> pairs = new ArrayList<String[]>();

        for (String s : savedRates) {
            String[] splitCurrencyList = s.split("-");

            // Invalid rates are ignored.
            if (splitCurrencyList.length == 5) {
                // For example, "USD-United States-Dollar-$-1.4487" becomes {"USD", "1.4487"}.
                String[] curPair = {splitCurrencyList[0], splitCurrencyList[4]};
                pairs.add(curPair);
            } else {
                // Log, but don't interrupt.
                Log.e(TAG, "Error loading rate saved: " + s);
            }
        }

        CurrencyMap cmap = new CurrencyMap(pairs, updateDate);
        return cmap;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // Ignored.
            }
        }
    }
}
