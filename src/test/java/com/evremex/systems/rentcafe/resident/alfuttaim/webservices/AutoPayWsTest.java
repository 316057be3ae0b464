/*
 * Runs the app's AutoPay web-service classes for fixed, PWIO and variable autopays against the
 * local resident server, with one request, or one save followed by reads, per test. Each test
 * builds its request object with the small factories below and passes it, with a Robolectric
 * activity, to a service class. It then reads the results back through the service's getters or
 * through the request object itself. setUp starts the server from DATA and signs in before every
 * test, and tearDown stops it, so every save below expects setup id 41.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.alfuttaim.TestSupport;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPay;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayFixedCharge;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayMonthlyCharge;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayPwio;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayVariableCharge;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.Roommate;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Formatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import residentserver.ResidentServer;

/**
 * Each AutoPay call made by the app's own class against the server stand-in, on data written here:
 * the values the server computes from the request's fields and this data come back through the
 * class's getters. Dates lie in 2099 so that no "in the past" warning depends on today.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoPayWsTest {

    /**
     * The server's newId adds one to lastSetupId, giving 41. The 2% cardFeeRate applies only to
     * account 4111, the card. The three charges total 450.00, the base of a PWIO share.
     */
    private static final String DATA = "<data lastSetupId='40'>"
            + "<resident username='ann' password='pw' email='ann@example.com' balance='500.00'"
            + " leaseStart='1/1/2099' leaseEnd='12/31/2099' cardFeeRate='2' autopayNarrative='Runs at 6 AM'>"
            + "<account number='4111' type='card'/><account number='9999' type='bank'/>"
            + "<charge id='1' name='Rent' amount='400.00' posted='true'/><charge id='2' name='Parking' amount='50.00'/>"
            + "<charge id='3' name='Storage' amount='0.00'/></resident></data>";

    private ResidentServer mServer;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        // Started from DATA before each test and stopped in tearDown, so no autopay saved by one
        // test is seen by the next.
        mServer = TestSupport.startServer(DATA);
        // These match the username and password of the one resident in DATA.
        Common.setCredentials("ann", "pw");
        Common.setResidentProfile(null);
        // The activity goes through its full lifecycle and is the context every service call below
        // takes.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static Calendar date(String text) {
        // "M/d/y" accepts one-digit months and days, as in "3/10/2099".
        return Formatter.fromStringToCalendar(text, "M/d/y", null);
    }

    private static String text(Calendar date) {
        // This is the same M/d/yyyy form the server writes dates in, so results compare as plain
        // strings.
        return Formatter.fromCalendarToString(date, "M/d/yyyy");
    }

    /**
     * Start 3/10 with pay day 5: the 3/5 in March is before the start, so the server's
     * firstPayment moves to 4/5/2099.
     */
    private static AutoPayFixedCharge fixed(String account, double amount) {
        AutoPayFixedCharge charge = new AutoPayFixedCharge();
        charge.setSelectedAccountUnmasked(account);
        charge.setAmount(amount);
        charge.setStartDate(date("3/10/2099"));
        charge.setPayOnDay(5);
        return charge;
    }

    /**
     * The card account with a 100.00 cap, which is below the resident's 225.00 share at 50%. It
     * uses the same start and pay day as fixed, so the first payment is 4/5/2099.
     */
    private static AutoPayPwio pwio(double percentage, Roommate roommate) {
        AutoPayPwio pwio = new AutoPayPwio();
        pwio.setSelectedAccountUnmasked("4111");
        pwio.setPercentage(percentage);
        pwio.setMaxAmount(100);
        pwio.setStartDate(date("3/10/2099"));
        pwio.setPayOnDay(5);
        pwio.getRoommates().add(roommate);
        return pwio;
    }

    /**
     * Charge 2 starts 3/10, so its first payment is 4/5. Any other charge starts 3/5, and since
     * day 5 is not before that start, it pays on 3/5 itself.
     */
    private static ArrayList<AutoPayVariableCharge> variable(long... chargeIds) {
        ArrayList<AutoPayVariableCharge> charges = new ArrayList<>();
        for (long chargeId : chargeIds) {
            AutoPayVariableCharge charge = new AutoPayVariableCharge();
            charge.setChargeId(chargeId);
            charge.setSelectedAccountUnmasked("4111");
            charge.setPercentage(50);
            charge.setMaxAmount(150);
            charge.setStartDate(date(chargeId == 2 ? "3/10/2099" : "3/5/2099"));
            charge.setPayOnDay(5);
            charges.add(charge);
        }
        return charges;
    }

    @Test
    public void fixedInfoComputesFeeTotalAndDates() throws Exception {
        // 600 on the card gives a fee of round(600 × 2) / 100 = 12.00 and a total of 612.00. That
        // is more than the 500.00 balance.
        AutoPayFixedCharge charge = fixed("4111", 600);
        // With the lease end chosen, the end date comes from the resident's leaseEnd, not from the
        // charge.
        charge.setHasSelectedLeaseEndDate(true);
        AutoPayNewStyleFixedInfoGetWs ws = new AutoPayNewStyleFixedInfoGetWs();
        ws.getNewStyleAutoPayFixedInfo(mActivity, charge, new AutoPay());
        assertEquals(12.0, charge.getConvenienceFeeAmount(), 0.001);
        assertEquals(612.0, charge.getTotalPaymentAmount(), 0.001);
        assertEquals("12/31/2099", text(charge.getEndDate()));
        assertEquals("4111", charge.getSelectedAccountUnmaskedForDisplay());
        assertEquals("Runs at 6 AM", ws.getCustomNarrative());
        assertEquals("Pays 612.00 on day 5 of each month from 4/5/2099 until 12/31/2099.", charge.getTermMessage());
        // This is the only warning. The start is not in the past, the end 12/31 is after the first
        // payment 4/5, and no fixed autopay was saved before.
        assertEquals(Arrays.asList("The payment amount is more than your balance of 500.00."), ws.getWarnings());
    }

    @Test
    public void fixedSaveGivesTheSetupAndItsFirstPayment() throws Exception {
        AutoPayNewStyleFixedSetWs ws = new AutoPayNewStyleFixedSetWs();
        ws.saveNewStyleAutoPayFixed(mActivity, fixed("9999", 100), new AutoPay());
        // This is the first id the server hands out after DATA's lastSetupId of 40.
        assertEquals(41, ws.getAutopaySetupId());
        // The first day 5 from the start on 3/10; the bank account carries no card fee.
        assertEquals("4/5/2099", text(ws.getFirstPaymentDate()));
        assertEquals("", ws.getCreditCardPaymentMessage());
        // The address is the resident's email attribute in DATA.
        assertEquals("We sent a confirmation to ann@example.com.", ws.getConfirmationEmailMessage());
    }

    @Test
    public void fixedMonthlyChargesListThePositiveCharges() throws Exception {
        AutoPayNewStyleFixedMonthlyChargesGetWs ws = new AutoPayNewStyleFixedMonthlyChargesGetWs();
        ws.newStyleAutoPayFixedMonthlyChargesGet(mActivity);
        assertEquals("Your monthly charges", ws.getTitle());
        assertEquals(2, ws.getCharges().size());
        // Index 1 follows DATA's charge order, where Parking comes after Rent.
        assertEquals("Parking", ws.getCharges().get(1).getNotes());
        assertEquals(50.0, ws.getCharges().get(1).getAmount(), 0.001);
    }

    @Test
    public void pwioInfoComputesFeeAndFirstPayment() throws Exception {
        AutoPayNewStylePwioInfoGetWs ws = new AutoPayNewStylePwioInfoGetWs();
        ws.newStyleAutoPayPwioInfoGet(mActivity, pwio(50, new Roommate(7, "Bo", "bo@example.com", 30)), new AutoPay());
        // The share, 50% of 450.00, is capped at 100.00, which carries the 2% card fee.
        assertEquals(2.0, ws.getConvenienceFeeAmount(), 0.001);
        assertEquals("4/5/2099", text(ws.getFirstPaymentDate()));
        // The 2 in the text is DATA's cardFeeRate, read as it stands.
        assertEquals("Card payments carry a 2% convenience fee.", ws.getServiceFeeInfo());
    }

    @Test
    public void pwioSaveMakesTheMonthlyChargesAndDeleteRemovesThem() throws Exception {
        AutoPayNewStylePwioSetWs ws = new AutoPayNewStylePwioSetWs();
        // Bo's 50% plus the resident's 50% makes the shares add up to 100.
        ws.saveNewStyleAutoPayPWIO(mActivity, pwio(50, new Roommate(7, "Bo", "bo@example.com", 50)), new AutoPay());
        assertEquals(41, ws.getAutopaySetupId());
        // The resident's email comes first, then each roommate's in the order sent, joined by ",
        // ".
        assertEquals("We sent a confirmation to ann@example.com, bo@example.com.", ws.getConfirmationEmailMessage());
        assertEquals("A card convenience fee of 2.00 is added to each payment.", ws.getCreditCardPaymentMessage());

        // The saved share, 50%, of each charge, from the saved schedule's first payment.
        AutoPayNewStylePwioMonthlyChargesGetWs charges = new AutoPayNewStylePwioMonthlyChargesGetWs();
        // These lines are built from the stored pwio autopay. Its stored start 3/10 and day 5 give
        // the first payment 4/5.
        charges.newStyleAutoPayPwioMonthlyChargesGet(mActivity);
        assertEquals(2, charges.getCharges().size());
        AutoPayMonthlyCharge rent = charges.getCharges().get(0);
        // The server formats this date as MMM d, yyyy.
        assertEquals("Apr 5, 2099", rent.getDate());
        assertEquals("Rent", rent.getNotes());
        // 400.00 × 50 / 100, the saved percentage of Rent.
        assertEquals(200.0, rent.getAmount(), 0.001);
        // Only Rent has posted='true' in DATA.
        assertTrue(rent.isPosted());

        AutoPayNewStylePwioDeleteWs delete = new AutoPayNewStylePwioDeleteWs();
        // The PWIO delete sends no id, and the server removes every PWIO autopay of the resident.
        delete.deleteNewStyleAutoPayPwio(mActivity);
        assertEquals("", delete.getErrorMessage());
        charges = new AutoPayNewStylePwioMonthlyChargesGetWs();
        charges.newStyleAutoPayPwioMonthlyChargesGet(mActivity);
        assertEquals(0, charges.getCharges().size());
    }

    @Test
    public void variableInfoComputesFeeAndTerms() throws Exception {
        AutoPayNewStyleVariableInfoGetWs ws = new AutoPayNewStyleVariableInfoGetWs();
        // Only Rent, charge 1. It starts 3/5, so the term's first payment is 3/5, and with no end
        // date the term runs until canceled.
        ws.getNewStyleAutoPayVariableInfo(mActivity, variable(1), new AutoPay());
        // 50% of Rent's 400.00 is capped at 150.00, which carries the 2% card fee.
        assertEquals("3.00 per payment", ws.getServiceFee());
        assertEquals("Pays 50% of Rent, up to 150.00, on day 5 of each month from 3/5/2099 until canceled.", ws.getTermMessage());
    }

    @Test
    public void variableSaveGivesTheSetupWhoseIdDeletes() throws Exception {
        AutoPayNewStyleVariableSetWs ws = new AutoPayNewStyleVariableSetWs();
        // Parking is listed first, so the later date comes first in the list. The reply still
        // gives the earlier first payment, and both charges are stored under the one id 41.
        ws.saveNewStyleAutoPayVariable(mActivity, variable(2, 1), new AutoPay());
        assertEquals(41, ws.getAutopaySetupId());
        // The earlier first payment (Rent's, before Parking's on 4/5), and the fees on 150.00 and 25.00.
        assertEquals("3/5/2099", text(ws.getFirstPaymentDate()));
        assertEquals("A card convenience fee of 3.50 is added to each payment.", ws.getCreditCardPaymentMessage());

        AutoPayNewStyleVariableDeleteWs delete = new AutoPayNewStyleVariableDeleteWs();
        // Both charges were saved under this id, and the server removes the variable autopays
        // whose id equals PaymentId.
        delete.setPaymentId(ws.getAutopaySetupId());
        delete.deleteNewStyleAutoPayVariable(mActivity);
        assertEquals("", delete.getErrorMessage());
        assertEquals(Common.WebServiceErrorCode.NONE, delete.getErrorCode());
    }

}
