package com.selnonia.generic.myaccountcommonui.payments;

import static com.selnonia.generic.myaccountcommonui.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationDrawerItemCalls;
import com.selnonia.generic.myaccountcommonui.NavigationDrawer.NavigationViewHolder;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.activity.CreditCardActivity;
import com.selnonia.generic.myaccountcommonui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.account.AccountServer;

/** Stored cards listed, added, edited and deleted from the drawer's card entry. */
@RunWith(RobolectricTestRunner.class)
public class StoredCardsTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        start();
        signIn();
        home = launchDashboard();
    }

    /** The stand-in's seed again for the tests that follow in this JVM. */
    @After
    public void tearDown() throws Exception {
        AccountServer.reseed();
    }

    private static int cardCount(CreditCardActivity cards) {
        ListView list = cards.findViewById(R.id.CreditCardList);
        return list == null ? -1 : list.getCount();
    }

    private static void openCard(CreditCardActivity cards, int position) {
        ListView list = cards.findViewById(R.id.CreditCardList);
        list.getChildAt(position).findViewById(R.id.credit_card).performClick();
        Screens.waitFor(() -> cards.findViewById(R.id.saveButtonUpdate) != null);
    }

    /** The drawer's card entry with its two stored cards, then the form of a new card, billed to the profile's address. */
    private CreditCardActivity newCardForm() {
        Screens.forgetStarted();
        new NavigationDrawerItemCalls(home).initiateCall(NavigationViewHolder.CREDIT_CARD);
        CreditCardActivity cards = Screens.next(CreditCardActivity.class);
        Screens.waitFor(() -> cardCount(cards) == 2);
        cards.findViewById(R.id.AddCreditCardButton).performClick();
        Screens.waitFor(() -> cards.findViewById(R.id.saveButtonNew) != null);
        cards.findViewById(R.id.newCardRadioCheck).performClick();
        Screens.waitFor(() -> ((EditText) cards.findViewById(R.id.ContactInput)).getText().length() == 13);
        return cards;
    }

    @Test
    public void cardAddedEditedAndDeletedShowsInTheList() {
        CreditCardActivity cards = newCardForm();
        ((EditText) cards.findViewById(R.id.creditCardNickName)).setText("Travel card");
        ((EditText) cards.findViewById(R.id.creditCardNumber)).setText("4012-8888-8888-1881");
        ((Spinner) cards.findViewById(R.id.cardtypeInput)).setSelection(1);
        ((Spinner) cards.findViewById(R.id.cardExpMonthInput)).setSelection(12);
        ((Spinner) cards.findViewById(R.id.cardExpYearInput)).setSelection(5);
        cards.findViewById(R.id.saveButtonNew).performClick();
        Screens.waitFor(() -> cardCount(cards) == 3);
        assertTrue(Screens.shown(cards).contains("ending in - 1881"));
        // edited: a new nickname
        openCard(cards, 2);
        ((EditText) cards.findViewById(R.id.creditCardNickName_update)).setText("Trips");
        ((Spinner) cards.findViewById(R.id.cardExpMonthInput_update)).setSelection(3);
        ((Spinner) cards.findViewById(R.id.cardExpYearInput_update)).setSelection(4);
        cards.findViewById(R.id.saveButtonUpdate).performClick();
        Screens.waitFor(() -> cardCount(cards) == 3 && Screens.shown(cards).contains("Trips"));
        // deleted after the confirmation
        openCard(cards, 2);
        cards.findViewById(R.id.deleteCardButton).performClick();
        idle();
        Screens.clickInDialog(cards, cards.getString(R.string.delete));
        Screens.waitFor(() -> cardCount(cards) == 2);
        assertFalse(Screens.shown(cards).contains("Trips"));
    }

    /** The number's length goes with the card type: 15 digits pass for AMEX only. */
    @Test
    public void cardNumberLengthFollowsTheCardType() {
        CreditCardActivity cards = newCardForm();
        ((EditText) cards.findViewById(R.id.creditCardNickName)).setText("Amex");
        ((Spinner) cards.findViewById(R.id.cardExpMonthInput)).setSelection(12);
        ((Spinner) cards.findViewById(R.id.cardExpYearInput)).setSelection(5);
        for (int type : new int[] {1, 3}) {
            // a new type clears the number
            ((Spinner) cards.findViewById(R.id.cardtypeInput)).setSelection(type);
            idle();
            ((EditText) cards.findViewById(R.id.creditCardNumber)).setText("3782-822463-10005");
            cards.findViewById(R.id.saveButtonNew).performClick();
            if (type == 1) assertEquals(cards.getString(R.string.cccardNumber_toast), ShadowToast.getTextOfLatestToast());
        }
        Screens.waitFor(() -> cardCount(cards) == 3);
        assertTrue(Screens.shown(cards).contains("ending in - 0005"));
    }
}
