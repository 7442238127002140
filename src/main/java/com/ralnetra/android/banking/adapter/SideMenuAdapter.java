/*
 * Shows scheduled transactions as list rows, one row per transaction. The constructor gives the
 * array to ArrayAdapter with the sidemenu_item layout. getView reuses or inflates a row and keeps
 * its child views in a ViewHolder stored as the row's tag. It then fills in the transaction type,
 * the accounts, the date, the amount, the recurring icon and whether the row is clickable, for the
 * item at that position. Most properties are set in both branches of an if, so a recycled row does
 * not keep values from the transaction it showed before.
 */
package com.ralnetra.android.banking.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AmountType;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction;
import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.banking.rest.TransactionType;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The activity is kept as a field because rows are inflated with its layout inflater, and the
 * recurring icon and amount colour come from its resources.
 */
public class SideMenuAdapter extends ArrayAdapter<ScheduledTransaction> {

    private Activity activity;
    private static final String TAG = SideMenuAdapter.class.getSimpleName();

    public SideMenuAdapter(Activity activity, ScheduledTransaction[] scheduledTransactionsArray) {

        super(activity, R.layout.sidemenu_item, scheduledTransactionsArray);

        this.activity = activity;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // A null convertView means there is no recycled row, so the views are looked up once here
        // and not on every bind.
        if (rowView == null) {
            // ViewHolder pattern for faster list performance.
            rowView = activity.getLayoutInflater().inflate(R.layout.sidemenu_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.transactionType = (TextView)rowView.findViewById(R.id.transactionTypeTextView);
            viewHolder.date = (TextView)rowView.findViewById(R.id.dateTextView);
            viewHolder.fromAccount = (TextView)rowView.findViewById(R.id.fromAccountTextView);
            viewHolder.toAccount = (TextView)rowView.findViewById(R.id.toAccountTextView);
            viewHolder.amount = (TextView)rowView.findViewById(R.id.amountTextView);
            rowView.setTag(viewHolder);
        }

        // This cast works because every row this adapter returns was tagged with a ViewHolder in
        // the branch above.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        ScheduledTransaction transaction = getItem(position);

        holder.transactionType.setText(transaction.transType.getResourceId());

        // Pending deposits show the transaction description as the source, instead of an account
        // name and number.
        if (transaction.transType == TransactionType.PendingDeposit) {
            holder.fromAccount.setText("From " + transaction.transDesc);
        } else {
            holder.fromAccount.setText("From " + transaction.getFromAccountName() + " - " + transaction.fromAccountNumber);
        }

        String toAccount = transaction.toAccountNumber;
        // TextUtils.isEmpty treats null and "" alike, so a missing account number drops the " -
        // number" suffix and leaves only the account name.
        if (TextUtils.isEmpty(toAccount)) {
            holder.toAccount.setText("To " + transaction.getToAccountName());
        } else {
            holder.toAccount.setText("To " + transaction.getToAccountName() + " - " + toAccount);
        }

        try{
            // The stored date must be in year-month-day form; it is parsed with that pattern and
            // then shown in the device's own short date order.
            DateFormat sysDateFormat = android.text.format.DateFormat.getDateFormat(getContext());
            SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd");

            holder.date.setText(sysDateFormat.format(fromSdf.parse(transaction.transDate)));
        }catch(ParseException e) {
            // A date that cannot be parsed shows the not-available text and logs a warning, and
            // the rest of the row is still filled in.
            holder.date.setText(getContext().getText(R.string.not_available_text));
            Log.w(TAG, "Problems parsing transaction date field '" + transaction.transDate + "'");
        }

        // The '$' in the pattern is a literal prefix, with grouping and two fixed decimals, so
        // 1234.5 becomes "$1,234.50" in a locale that uses a comma for grouping and a dot for
        // decimals.
        String amount = new StringBuilder(new DecimalFormat("$#,##0.00").format(transaction.getAmount())).toString();

        // Set the color for the amount
        holder.amount.setTextColor(transaction.getColor(activity));

        // Credit amounts are green and every other amount type is black.
        if (transaction.amtType == AmountType.Credit){
        	holder.amount.setTextColor(getContext().getResources().getColor(R.color.nfcu_green));
        } else {
        	holder.amount.setTextColor(getContext().getResources().getColor(R.color.black));
        }

        TransAmountType transAmtType = transaction.transAmtType;
        // Types M and S show a fixed label instead of the number; any other value, null included,
        // shows the formatted amount.
        if (transAmtType == TransAmountType.M) {
            holder.amount.setText(getContext().getString(R.string.transaction_type_m));
        } else if (transAmtType == TransAmountType.S) {
            holder.amount.setText(getContext().getString(R.string.transaction_type_s));
        } else {
            holder.amount.setText(amount);
        }

        // Display recurring icon if the payment is recurring.
        if (transaction.transRecurring) {
            // The icon sits to the right of the type text; the else branch clears it so a recycled
            // row does not keep the icon.
            holder.transactionType.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources()
                    .getDrawable(R.drawable.icon_recurring_payment_small), null);
        } else {
            holder.transactionType.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Transfers and pending payments open from the list's item click, which a clickable row
        // would take for itself; other rows (pending deposits) are made clickable so nothing opens.
        if (transaction.transType == TransactionType.PendingPayment ||
        		transaction.transType == TransactionType.InternalTransfer ||
        		transaction.transType == TransactionType.MemberTransfer ||
        		transaction.transType == TransactionType.ACHTransfer){
        	// The else branch sets both back, so a recycled row does not keep this state.
        	rowView.setFocusable(false);
        	rowView.setClickable(false);
        }
        else{
        	rowView.setFocusable(true);
        	rowView.setClickable(true);
        }

        return rowView;
    }

    /**
     * Holds the five text views found once for each inflated row, so binding skips findViewById.
     */
    private class ViewHolder {
        TextView transactionType;
        TextView date;
        TextView fromAccount;
        TextView toAccount;
        TextView amount;
    }

}
