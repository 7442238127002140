/*
 * Shows the account's debit cards for the user to pick one, filtering them by which activity hosts
 * it, and reports the chosen card's id back to that activity. onCreate loads the account details
 * response and the cached debit card data from the application and takes the activity as the
 * action listener. onCreateView depends on all three. Hosts that replace a card see only activated
 * cards, and hosts that activate a card see only cards that allow activation. Any other host sees
 * every card, and a tap goes through only when the card allows a PIN update; otherwise an OK
 * dialog explains why.
 */
package com.ralnetra.android.cardmanagement.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.cardmanagement.activity.ActivateDebitCardActivity;
import com.ralnetra.android.cardmanagement.activity.ReplaceDebitCardActivity;
import com.ralnetra.android.cardmanagement.adapter.DebitCardSelectionAdapter;
import com.ralnetra.android.cardmanagement.common.OnFragmentActionListener;
import com.ralnetra.android.cardmanagement.model.CardFragment;
import com.ralnetra.android.cardmanagement.model.DebitCardData;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.LayoutUtils;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DebitCardSelectionFragment extends NFCUFragment {
    /**
     * Replaced in onCreateView with the list handed to the adapter; the click handler indexes into
     * it by position, so both must stay the same list.
     */
    private List<DebitCardData.DebitCard> cardsToShow = new ArrayList<DebitCardData.DebitCard>();
    private DebitCardSelectionAdapter adapter;
    private OnFragmentActionListener listener;

    private AccountDetailsOperation.Response acctDetailsResponse;
    private DebitCardData debitCardData;

    private TextView acctNameView;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        acctDetailsResponse = OperationIntentFactory.getRestResponse(
                (NFCUApplication) getActivity().getApplication(),
                AccountDetailsOperation.Response.class);

        RestManager mgr = ((NFCUApplication) getActivity().getApplication()).getRestManager();
        // Must hold a non-null DebitCardData with its card array filled, since onCreateView
        // iterates it without checks.
        debitCardData = (DebitCardData) mgr.getData(CacheKey.DEBITCARD_DATA);

        // Throws ClassCastException if the host activity does not implement
        // OnFragmentActionListener.
        listener = (OnFragmentActionListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.debit_card_selection_fragment, null, false);
        acctNameView = (TextView) view.findViewById(R.id.account_name_view);
        listView = (ListView) view.findViewById(R.id.listView);

        // Rebuilt on every view creation so a recreated view does not append cards to the previous
        // list again.
        cardsToShow = new ArrayList<DebitCardData.DebitCard>();

        if (getActivity() instanceof ReplaceDebitCardActivity) {
            // only show activated cards
            for (DebitCardData.DebitCard card : debitCardData.debitCards) {
                if (card.cardStatus == DebitCardData.DebitCard.CardStatus.activated) {
                    cardsToShow.add(card);
                }
            }
        } else if (getActivity() instanceof ActivateDebitCardActivity) {
            // only show cards that may be activated
            for (DebitCardData.DebitCard card : debitCardData.debitCards) {
                if (card.allowActivation) {
                    cardsToShow.add(card);
                }
            }
        } else {
            // Arrays.asList gives a fixed-size view over the cached array, so this list must not
            // be added to or removed from.
            cardsToShow = Arrays.asList(debitCardData.debitCards);
        }

        adapter = new DebitCardSelectionAdapter(getActivity(), cardsToShow);

        LayoutUtils.addListViewFooter(inflater, listView, R.layout.secured_footer_with_lr_padding);

        listView.setAdapter(new DropShadowAdapterDecorator(getActivity(), adapter));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // These two flows already filtered the list, so any tapped card is forwarded
                // without checking allowPINUpdate.
                if (getActivity() instanceof ReplaceDebitCardActivity || getActivity() instanceof ActivateDebitCardActivity) {
                    listener.onFragmentActionListener(CardFragment.CARD_SELECTION, cardsToShow.get(position).cardId);
                } else if (cardsToShow.get(position).allowPINUpdate) {
                    listener.onFragmentActionListener(CardFragment.CARD_SELECTION, cardsToShow.get(position).cardId);
                } else {
                    Bundle bundle = new Bundle();

                    String title = getString(R.string.update_pin_ineligible_title);

                    String message;
                    // A card still in the ordered state gets its own explanation; any other
                    // ineligible card, such as one with allowPINUpdate false after activation,
                    // gets the generic message.
                    if (cardsToShow.get(position).cardStatus == DebitCardData.DebitCard.CardStatus.ordered) {
                        message = getString(R.string.update_pin_ineligible_ordered_message);
                    } else {
                        message = getString(R.string.update_pin_ineligible_message);
                    }

                    // Title and message travel as the dialog fragment's arguments under these
                    // keys.
                    bundle.putString("dialog_fragment_title", title);
                    bundle.putString("dialog_fragment_message", message);

                    DialogFragment fragment = (DialogFragment) Fragment.instantiate(getActivity(),
                            OkDialogFragment.class.getName(), bundle);

                    // The dialog is shown with the tag "alert" through the fragment's own manager.
                    fragment.show(getFragmentManager(), "alert");
                }
            }
        });

        // Assumes the account details response and its nested data were present when onCreate ran;
        // a missing one throws here.
        acctNameView.setText(acctDetailsResponse.accountDetails.data.getDisplayNameWithAccountNumber());

        return view;
    }
}
