package com.ralnetra.android.banking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AmountType;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation.Response.Payload.Data.TransactionAccount;
import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.banking.rest.TransactionType;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.Account.Transaction;
import com.ralnetra.android.model.ProductGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This adapter provides custom expand/collapse capability and different view types for ExpandableListView.
 * <p/>
 * using ScheduledTransaction class or the Transaction class to determine what view types to return.
 *
 */
@SuppressLint("SimpleDateFormat")
public class ExpandableAccountDetailsAdapter extends BaseExpandableListAdapter {
    private Account account;
    private TransactionAccount transAccount;

    /**
     * Sign applied to normal transaction amounts before display. With -1, an amount of -25.5
     * prints as "$25.50" instead of "-$25.50".
     */
    private int multiplyAmt;
    private ArrayList<Group> groups = new ArrayList<Group>();
    private Context context = null;
    private int scheduledTransPositiveAmountColor;
    private int scheduledTransNegativeAmountColor;
    private int normalTransPositiveAmountColor;
    private int normalTransNegativeAmountColor;

    /**
     * View type values must stay in 0..getChildTypeCount()-1, since the list uses them to pick a
     * pool of recycled rows.
     */
    public static final int NO_TRANSACTION_TOMBSTONE_VIEW = 2;
    private static final int NORMAL_TRANSACTION_VIEW = 1;
    private static final int SCHEDULED_TRANSACTION_VIEW = 0;

    /**
     * ViewHolder that contains all the views in an the scheduled transaction section
     */
    class ScheduledTransactionViewHolder {
        TextView total;
        TextView amount;
        TextView transType;
        TextView month;
        TextView day;
        TextView description;
    }

    /**
     * ViewHolder that contains all the views in a normal transaction section
     */
    class TransactionViewHolder {
        View date;
        TextView month;
        TextView day;
        TextView status;
        TextView amount;
        TextView description;
        TextView accountType;
    }

    /**
     * Just a data holder responsible for holding the list of Transactions or ScheduledTransactions
     */
    public static class Group {
        public enum Type {
            NORMAL, SCHEDULED
        }

        public Type type;
        ArrayList<ScheduledTransaction> scheduledTransactions = new ArrayList<ScheduledTransaction>();
        ArrayList<Transaction> normalTransactions = new ArrayList<Transaction>();

        /**
         * Whether the normal transaction group has any transactions. False by default; when false,
         * a single "no transactions" row is shown instead.
         */
        boolean hasTransactions;
    }

    /**
     * Ctor.
     *
     * @param context        of which one needs to instantiate this adapter
     * @param account        of which one selects to view the details of
     * @param transAccount   holding the scheduled transactions, may be null.
     */
    public ExpandableAccountDetailsAdapter(Context context, Account account, TransactionAccount transAccount) {
        this.context = context;
        this.account = account;
        this.transAccount = transAccount;
        // Scheduled colors are fixed; the colors for normal transactions depend on the product
        // group below.
        scheduledTransNegativeAmountColor = context.getResources().getColor(R.color.black);
        scheduledTransPositiveAmountColor = context.getResources().getColor(R.color.nfcu_green);
        // account and its productGroup must be non-null here, because a switch on a null enum
        // throws NullPointerException.
        switch (account.productGroup) {
            case VS:
            case MC:
            case IL:
            case VL:
            case HE:
            case NV:
                // For these groups, negative amounts are green, and multiplyAmt flips the printed
                // sign.
                normalTransPositiveAmountColor = context.getResources().getColor(R.color.black);
                normalTransNegativeAmountColor = context.getResources().getColor(R.color.nfcu_green);
                multiplyAmt = -1;
                break;
            case IR:
            case SC:
                normalTransPositiveAmountColor = context.getResources().getColor(R.color.black);
                normalTransNegativeAmountColor = context.getResources().getColor(R.color.black);
                multiplyAmt = 1;
                break;
            default:
                normalTransPositiveAmountColor = context.getResources().getColor(R.color.nfcu_green);
                normalTransNegativeAmountColor = context.getResources().getColor(R.color.black);
                multiplyAmt = 1;
                break;

        }

        // Runs after the colors and multiplyAmt are set, and builds the groups from the
        // constructor arguments.
        setupAccounts();
    }

    /**
     * Returns the view type of a child: a scheduled transaction row, a normal transaction row,
     * or the "no transactions" tombstone row.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {

        int viewType;

        // setupAccounts puts the scheduled group first and records each group's type. The same test
        // appears in getChild, getChildrenCount and getGroupView and must change with it.
        if (groups.get(groupPosition).type == Group.Type.SCHEDULED)
            viewType = SCHEDULED_TRANSACTION_VIEW;
            // So, normal transactions in HE accounts are not displayed
        else if (groups.get(groupPosition).hasTransactions == false)
            viewType = NO_TRANSACTION_TOMBSTONE_VIEW;
        else
            viewType = NORMAL_TRANSACTION_VIEW;
        return viewType;
    }


    /**
     * There are three child view types: scheduled transaction, normal transaction and the "no transactions" row.
     */
    @Override
    public int getChildTypeCount() {
        // Must match the three view type constants, 0 to 2.
        return 3;
    }

    /**
     * Overrides BaseExpandableListAdapter's getChild method.
     *
     * @param groupPosition the position of the group that the child resides in
     * @param childPosition the position of the child with respect to other
     *                      children in the group
     * @return data object of a child
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child;
        // The "no transactions" row has no data object.
        if (getChildType(groupPosition, childPosition) == NO_TRANSACTION_TOMBSTONE_VIEW)
            child = null;
        else if (groups.get(groupPosition).type == Group.Type.SCHEDULED) {
            // The last scheduled child is the total row, at index size, so it has no transaction.
            // With 3 transactions, children 0 to 2 are transactions and child 3 is the total.
            if (childPosition >= groups.get(groupPosition).scheduledTransactions.size()) {
                child = null;
            } else {
                child = groups.get(groupPosition).scheduledTransactions
                        .get(childPosition);
            }
        } else
            child = groups.get(groupPosition).normalTransactions
                    .get(childPosition);
        return child;
    }

    /**
     * Overrides BaseExpandableListAdapter's getChildId method.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Returns a scheduled transaction row (or the scheduled total as the last child), a normal transaction row,
     * or the "no transactions" row, based on getChildType.
     *
     * @param groupPosition of the current row being set
     * @param childPosition of the current child being set
     * @param isLastChild   determines whether the current row being set is the last child within the list in one section.
     * @param convertView   Current view to be reused
     * @param parent        the parent the inflated row is attached to
     * @return View of a child
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        int viewType = getChildType(groupPosition, childPosition);
        View rowView = convertView;
        // getChildType keeps each row type on its own layout, so a convertView passed in here was
        // inflated for the same type.
        if (viewType == SCHEDULED_TRANSACTION_VIEW) {
            if (rowView == null) {
                rowView = LayoutInflater.from(context).inflate(
                        R.layout.account_details_expandable_list_line_item, parent, false);
                ScheduledTransactionViewHolder stHolder = new ScheduledTransactionViewHolder();
                stHolder.amount = (TextView) rowView
                        .findViewById(R.id.amount_text);
                stHolder.total = (TextView) rowView
                        .findViewById(R.id.total_text);
                stHolder.transType = (TextView) rowView
                        .findViewById(R.id.transtype_text);
                stHolder.month = ((TextView) rowView
                        .findViewById(R.id.month_text));
                stHolder.day = ((TextView) rowView
                        .findViewById(R.id.day_text));
                stHolder.description = ((TextView) rowView
                        .findViewById(R.id.description_text));
                rowView.setTag(stHolder);

            }
            ScheduledTransactionViewHolder stHolder = (ScheduledTransactionViewHolder) rowView
                    .getTag();
            // The last child is the total row, because getChildrenCount adds one to the scheduled
            // count. Each branch sets the visibility of every view, since a recycled row may have
            // been the other kind.
            if (!isLastChild) {
                stHolder.month.setVisibility(View.VISIBLE);
                stHolder.day.setVisibility(View.VISIBLE);
                stHolder.amount.setVisibility(View.VISIBLE);
                stHolder.transType.setVisibility(View.VISIBLE);
                stHolder.description.setVisibility(View.VISIBLE);
                stHolder.total.setVisibility(View.INVISIBLE);

                ScheduledTransaction currentScheduledTransaction = groups.get(groupPosition).scheduledTransactions
                        .get(childPosition);
                String monthString = AndroidUtils.getFormattedMonth(context, currentScheduledTransaction.transDate);
                stHolder.month.setText(monthString);
                String dayString = AndroidUtils.getFormattedDay(context, currentScheduledTransaction.transDate);
                stHolder.day.setText(dayString);


                stHolder.transType.setText(context
                        .getString(currentScheduledTransaction.transType.getResourceId()));

                // Types that are neither pending deposits, credits nor debits get an empty
                // description.
                StringBuilder descriptionBuilder = new StringBuilder();

                String accountName = currentScheduledTransaction.getAccountName();
                String accountNumber = currentScheduledTransaction.accountNumber;

                /* Pending deposits show their description;
                 credits and debits show the account name and, if present, the account number
                 */
                if (currentScheduledTransaction.transType == TransactionType.PendingDeposit) {
                    descriptionBuilder.append(context.getString(R.string.from_text) + " " + currentScheduledTransaction.transDesc);
                } else if (currentScheduledTransaction.amtType == AmountType.Credit) {
                    descriptionBuilder.append(context.getString(R.string.from_text) + " " + accountName);
                    // Gives from_text + " " + name + " - " + number; the dash part is dropped when
                    // the number is empty.
                    if (!TextUtils.isEmpty(accountNumber))
                        descriptionBuilder.append(" - " + accountNumber);
                } else if (currentScheduledTransaction.amtType == AmountType.Debit) {
                    descriptionBuilder.append(context.getString(R.string.to_text) + " " + accountName);

                    if (!TextUtils.isEmpty(accountNumber))
                        descriptionBuilder.append(" - " + accountNumber);
                }


                stHolder.description.setText(descriptionBuilder.toString());
                double transAmount = currentScheduledTransaction.getAmount();
                TransAmountType transAmtType = currentScheduledTransaction.transAmtType;
                // M and S amount types show a fixed label instead of a number, and the total below
                // leaves them out.
                if (transAmtType == TransAmountType.M) {
                    stHolder.amount.setText(context
                            .getString(R.string.transaction_type_m));
                } else if (transAmtType == TransAmountType.S) {
                    stHolder.amount.setText(context
                            .getString(R.string.transaction_type_s));
                } else
                    stHolder.amount.setText(new DecimalFormat("$#,##0.00")
                            .format(transAmount));
                // The color comes from the transaction itself, not from the adapter's scheduled
                // colors.
                int textColor = currentScheduledTransaction.getColor(context);
                stHolder.amount.setTextColor(textColor);
                // The icon is cleared in the other branch because rows are reused.
                if (currentScheduledTransaction.transRecurring) {

                    stHolder.transType
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    context.getResources()
                                            .getDrawable(
                                                    R.drawable.icon_recurring_payment_small),
                                    null);

                } else {

                    stHolder.transType
                            .setCompoundDrawablesWithIntrinsicBounds(null,
                                    null, null, null);
                }
                if (currentScheduledTransaction.transType == TransactionType.PendingPayment
                        || currentScheduledTransaction.transType == TransactionType.InternalTransfer
                        || currentScheduledTransaction.transType == TransactionType.MemberTransfer
                        || currentScheduledTransaction.transType == TransactionType.ACHTransfer) {
                    setRowClickable(rowView, true);
                } else
                    setRowClickable(rowView, false);

            } else if (isLastChild) {
                // Summed over transAccount.transactions, not the group list. Amounts 100 and -40
                // plus one M row give "$60.00" in the positive color; a total of zero or below
                // uses the negative color.
                double scheduledTransTotal = 0;
                for (ScheduledTransaction sTrans : transAccount.transactions) {
                    if (!(sTrans.transAmtType == TransAmountType.M ||
                            sTrans.transAmtType == TransAmountType.S)) {
                        scheduledTransTotal += sTrans.getAmount();
                    }
                }

                if (scheduledTransTotal > 0)
                    stHolder.amount.setTextColor(scheduledTransPositiveAmountColor);
                else
                    stHolder.amount.setTextColor(scheduledTransNegativeAmountColor);
                stHolder.total.setText(context.getResources().getString(
                        R.string.total_text));
                stHolder.amount.setText(new DecimalFormat("$#,##0.00")
                        .format(scheduledTransTotal));
                stHolder.month.setVisibility(View.GONE);
                stHolder.day.setVisibility(View.GONE);
                stHolder.transType.setVisibility(View.GONE);
                stHolder.description.setVisibility(View.GONE);
                stHolder.total.setVisibility(View.VISIBLE);
                setRowClickable(rowView, false);
            }

        } else if (viewType == NORMAL_TRANSACTION_VIEW) {
            if (rowView == null) {
                rowView = LayoutInflater.from(context).inflate(
                        R.layout.account_details_line_item, parent, false);
                TransactionViewHolder transHolder = new TransactionViewHolder();
                transHolder.date = rowView
                        .findViewById(R.id.date_layout_container);
                transHolder.month = (TextView) rowView
                        .findViewById(R.id.month_text);

                transHolder.day = (TextView) rowView
                        .findViewById(R.id.day_text);
                transHolder.status = (TextView) rowView
                        .findViewById(R.id.status_text);

                transHolder.amount = (TextView) rowView
                        .findViewById(R.id.amount_text);
                transHolder.description = (TextView) rowView
                        .findViewById(R.id.description_text);
                transHolder.accountType = (TextView) rowView
                        .findViewById(R.id.account_type_text);
                rowView.setTag(transHolder);

            }
            // Resets the white background first; the pending check below then sets the final one,
            // so this call must come before it.
            setRowClickable(rowView, false);
            TransactionViewHolder transHolder = (TransactionViewHolder) rowView
                    .getTag();

            Transaction currentTransaction = groups.get(groupPosition).normalTransactions
                    .get(childPosition);

            transHolder.month.setText(AndroidUtils.getFormattedMonth(context, currentTransaction.date));
            transHolder.day.setText(AndroidUtils.getFormattedDay(context, currentTransaction.date));


            if (currentTransaction.status == Account.Transaction.Status.PENDING) {
                transHolder.status.setText(R.string.billpay_payment_status_pending_text);
                transHolder.status.setVisibility(View.VISIBLE);
                transHolder.date.setVisibility(View.GONE);
                rowView.setBackgroundResource(R.color.nfcu_yellow);
            } else {
                transHolder.status.setVisibility(View.GONE);
                transHolder.date.setVisibility(View.VISIBLE);
                rowView.setBackgroundResource(R.color.white);
            }

            if (TextUtils.isEmpty(currentTransaction.description)) {
                transHolder.description.setVisibility(View.GONE);
            } else {
                transHolder.description.setVisibility(View.VISIBLE);
                transHolder.description.setText(currentTransaction.description);
            }

            if (account.canDisplayTransactionTransType()) {
                transHolder.accountType
                        .setText(currentTransaction.displayTransType);
                transHolder.accountType.setVisibility(View.VISIBLE);
            } else {
                transHolder.accountType.setVisibility(View.GONE);
            }

            double transAmount = currentTransaction.amount;
            // The color follows the raw sign, before multiplyAmt. For VS, -30 takes the negative
            // color (green) and prints "$30.00".
            if (transAmount > 0)
                transHolder.amount.setTextColor(normalTransPositiveAmountColor);
            else if (transAmount <= 0)
                transHolder.amount.setTextColor(normalTransNegativeAmountColor);
            transHolder.amount.setText(new DecimalFormat("$#,##0.00")
                    .format(transAmount * multiplyAmt));

        } else {
            // The "no transactions" row is inflated fresh every time; convertView is not reused.
            rowView = (TextView) LayoutInflater.from(context).inflate(R.layout.account_details_no_transactions_view, parent, false);
            setRowClickable(rowView, false);
        }


        return rowView;
    }

    /**
     * Overrides super's method. The number of children within a section/category is calculated
     * based off the lists in the Account object(scheduled or normal); the scheduled section has an extra total row.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int childrenCount;
        // The scheduled count includes the total row: 2 transactions give 3 children.
        if (groups.size() > 0 && groups.get(groupPosition).type == Group.Type.SCHEDULED)
            childrenCount = groups.get(groupPosition).scheduledTransactions.size() + 1;
        else if (groups.size() == 0 && (account.productGroup == ProductGroup.HE || account.productGroup == ProductGroup.MT))
            childrenCount = 0;
        else if (groups.get(groupPosition).hasTransactions)
            childrenCount = groups.get(groupPosition).normalTransactions.size();
        else
            //tombstone screen
            childrenCount = 1;
        return childrenCount;

    }


    /**
     * Overrides super's method.
     *
     * @param groupPosition of the group being set in the UI.
     * @return the group at that position.
     */
    @Override
    public Group getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Method that returns the size of the overall parent groups. (either Recent transactions
     * or Scheduled and Recent Transactions)
     */
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Method that is used to set the expandableList category names
     * Example: "Scheduled Transactions" or "Recent Transactions"
     *
     * @param groupPosition of the category being set in the UI
     * @param isExpanded    determines whether the category is expanded or closed
     * @param convertView   Current view to be reused
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.account_summary_and_details_parent_line_item, parent, false);
        }
        if (groups.get(groupPosition).type == Group.Type.SCHEDULED) {
            TextView categoryTextView = ((TextView) view
                    .findViewById(R.id.accountCategoryTextView));
            ImageView expandImageView = ((ImageView) view
                    .findViewById(R.id.expandableIcon));
            // The count in the header leaves out the total row, e.g. 3 transactions show "(3)".
            categoryTextView.setText(context.getString(R.string.scheduled_transactions_subheader_text) + " ("
                    + (groups.get(groupPosition).scheduledTransactions).size() + ")");
            expandImageView
                    .setImageResource(isExpanded ? R.drawable.arrow_sec_header_open
                            : R.drawable.arrow_sec_header_closed);
            expandImageView.setVisibility(View.VISIBLE);
        } else {
            TextView categoryTextView = ((TextView) view
                    .findViewById(R.id.accountCategoryTextView));
            ImageView expandImageView = ((ImageView) view
                    .findViewById(R.id.expandableIcon));

            if (account != null && account.productGroup != null) {
                switch (account.productGroup) {

                    case VS:
                    case MC:
                        categoryTextView
                                .setText(R.string.account_detail_recent_activity_footer_text);
                        break;
                    case IL:
                    case NV:
                        categoryTextView
                                .setText(R.string.account_detail_recent_payments_footer_text);
                        break;
                    case MT:
                        categoryTextView.setText(R.string.mortgage_details_footer_text);
                        break;
                    default:
                        categoryTextView
                                .setText(R.string.account_detail_default_footer_text);

                        break;
                }
            }
            // The normal section header has no expand arrow.
            expandImageView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Overrides super's method. Returns true because a Stable Id is always returned in this adapter.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Overrides super's method. Returns true because child items are always selectable.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Sets the adapter's internal transactions that are either Transaction or ScheduledTransactions data objects.
     *
     * @param ac        Account object used to set the member account data.
     * @param transAcc  Transaction account holding the scheduled transactions.
     */
    public final void setAccounts(Account ac, TransactionAccount transAcc) {
        account = ac;
        transAccount = transAcc;
        setupAccounts();
        // The rebuilt groups reach the list only through this notification.
        notifyDataSetChanged();
    }

    /**
     * Sets up the transactions within the account.
     * Within this method the adapter intialize the lists of either the ScheduledTransactions or Transactions in the adapter's internal
     * list.
     */
    public void setupAccounts() {
        // Rebuilt from scratch, with scheduled before normal; the position checks elsewhere rely
        // on that order.
        groups.clear();
        // A scheduled group exists only when there is at least one scheduled transaction.
        if (transAccount != null && transAccount.transactions != null && transAccount.transactions.length >= 1) {
            Group g1 = new Group();
            g1.type = Group.Type.SCHEDULED;
            g1.scheduledTransactions.clear();
            g1.normalTransactions.clear();
            // Copies the array into a new list, so later changes to the array do not reach the
            // group.
            g1.scheduledTransactions = new ArrayList<ScheduledTransaction>(Arrays.asList(transAccount.transactions));
            groups.add(g1);
        }

        if ((account != null) && (account.transactions != null)) {
            // HE and MT accounts never get a normal group, even when they have transactions.
            if (account.productGroup == ProductGroup.HE || account.productGroup == ProductGroup.MT) {
                //do not add normal transaction
            } else {
                Group g2 = new Group();
                g2.type = Group.Type.NORMAL;
                g2.scheduledTransactions.clear();
                g2.normalTransactions.clear();
                // The normal group is added even when empty; with no transactions hasTransactions
                // stays false and one "no transactions" row shows.
                g2.normalTransactions = new ArrayList<Transaction>(Arrays.asList(account.transactions));

                if (account.transactions.length < 1) {
                    g2.hasTransactions = false;
                } else {
                    g2.hasTransactions = true;
                }

                groups.add(g2);
            }
        }
    }

    /**
     * A clickable, focusable row takes its own touches, and the list's child-click callback does
     * not fire for it. So true clears both flags to let the list handle the click and uses the
     * selector background; false sets them so the click is swallowed and the row stays white.
     */
    private void setRowClickable(View view, boolean isClickable) {
        view.setFocusable(!isClickable);
        view.setClickable(!isClickable);
        if (isClickable)
            view.setBackgroundResource(R.drawable.list_selector_background);
        else
            view.setBackgroundResource(R.color.white);
    }
}
