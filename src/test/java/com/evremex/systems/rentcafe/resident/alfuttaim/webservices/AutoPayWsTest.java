package com.evremex.systems.rentcafe.resident.alfuttaim.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPay;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayFixedCharge;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayMonthlyCharge;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayPwio;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.AutoPayVariableCharge;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.Roommate;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Common;
import com.evremex.systems.rentcafe.resident.alfuttaim.utils.Formatter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import residentserver.ResidentServer;

/**
 * Each AutoPay call made by the app's own class against the server stand-in, on data written here.
 * Dates lie in 2099 so that no "in the past" warning depends on today.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoPayWsTest {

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
        File data = File.createTempFile("autopay", ".xml");
        data.deleteOnExit();
        Files.write(data.toPath(), DATA.getBytes("UTF-8"));
        mServer = new ResidentServer(data, 8765);
        mServer.start();
        Common.setCredentials("ann", "pw");
        Common.setResidentProfile(null);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static Calendar date(String text) {
        return Formatter.fromStringToCalendar(text, "M/d/y", null);
    }

    private static String text(Calendar date) {
        return Formatter.fromCalendarToString(date, "M/d/yyyy");
    }

    private static AutoPayFixedCharge fixed(String account, double amount) {
        AutoPayFixedCharge charge = new AutoPayFixedCharge();
        charge.setSelectedAccountUnmasked(account);
        charge.setAmount(amount);
        charge.setStartDate(date("3/10/2099"));
        charge.setPayOnDay(5);
        return charge;
    }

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

    private List<String> variableWarnings(ArrayList<AutoPayVariableCharge> charges) throws Exception {
        AutoPayNewStyleVariableInfoGetWs ws = new AutoPayNewStyleVariableInfoGetWs();
        ws.getNewStyleAutoPayVariableInfo(mActivity, charges, new AutoPay());
        return ws.getWarnings();
    }

    @Test
    public void fixedInfoComputesFeeTotalAndDates() throws Exception {
        AutoPayFixedCharge charge = fixed("4111", 600);
        charge.setHasSelectedLeaseEndDate(true);
        AutoPayNewStyleFixedInfoGetWs ws = new AutoPayNewStyleFixedInfoGetWs();
        ws.getNewStyleAutoPayFixedInfo(mActivity, charge, new AutoPay());
        assertEquals(12.0, charge.getConvenienceFeeAmount(), 0.001);
        assertEquals(612.0, charge.getTotalPaymentAmount(), 0.001);
        assertEquals("12/31/2099", text(charge.getEndDate()));
        assertEquals("4111", charge.getSelectedAccountUnmaskedForDisplay());
        assertEquals("Runs at 6 AM", ws.getCustomNarrative());
        assertEquals("Pays 612.00 on day 5 of each month from 4/5/2099 until 12/31/2099.", charge.getTermMessage());
        assertEquals(Arrays.asList("The payment amount is more than your balance of 500.00."), ws.getWarnings());
    }

    @Test
    public void fixedSaveIsStoredAndSeenByInfo() throws Exception {
        AutoPayFixedCharge charge = fixed("9999", 100);
        AutoPayNewStyleFixedSetWs ws = new AutoPayNewStyleFixedSetWs();
        ws.saveNewStyleAutoPayFixed(mActivity, charge, new AutoPay());
        assertEquals(41, ws.getAutopaySetupId());
        assertEquals("4/5/2099", text(ws.getFirstPaymentDate()));
        assertEquals("", ws.getCreditCardPaymentMessage());
        assertEquals("We sent a confirmation to ann@example.com.", ws.getConfirmationEmailMessage());

        AutoPayNewStyleFixedInfoGetWs info = new AutoPayNewStyleFixedInfoGetWs();
        info.getNewStyleAutoPayFixedInfo(mActivity, charge, new AutoPay());
        assertEquals(Arrays.asList("You already have a fixed autopay, which saving replaces."), info.getWarnings());
        charge.setId(41);
        info = new AutoPayNewStyleFixedInfoGetWs();
        info.getNewStyleAutoPayFixedInfo(mActivity, charge, new AutoPay());
        assertEquals(0, info.getWarnings().size());
    }

    @Test
    public void fixedMonthlyChargesListThePositiveCharges() throws Exception {
        AutoPayNewStyleFixedMonthlyChargesGetWs ws = new AutoPayNewStyleFixedMonthlyChargesGetWs();
        ws.newStyleAutoPayFixedMonthlyChargesGet(mActivity);
        assertEquals("Your monthly charges", ws.getTitle());
        assertEquals(2, ws.getCharges().size());
        assertEquals("Parking", ws.getCharges().get(1).getNotes());
        assertEquals(50.0, ws.getCharges().get(1).getAmount(), 0.001);
    }

    @Test
    public void pwioInfoComputesFeeAndWarnings() throws Exception {
        AutoPayNewStylePwioInfoGetWs ws = new AutoPayNewStylePwioInfoGetWs();
        ws.newStyleAutoPayPwioInfoGet(mActivity, pwio(50, new Roommate(7, "Bo", "bo@example.com", 30)), new AutoPay());
        // The share, 50% of 450.00, is capped at 100.00, which carries the 2% card fee.
        assertEquals(2.0, ws.getConvenienceFeeAmount(), 0.001);
        assertEquals("4/5/2099", text(ws.getFirstPaymentDate()));
        assertEquals("Card payments carry a 2% convenience fee.", ws.getServiceFeeInfo());
        assertEquals(Arrays.asList("The shares add up to 80.00%, not 100%.",
                "Your share of the monthly charges, 225.00, is more than the maximum amount."), ws.getWarnings());
    }

    @Test
    public void pwioSaveMakesTheMonthlyCharges() throws Exception {
        AutoPayNewStylePwioSetWs ws = new AutoPayNewStylePwioSetWs();
        ws.saveNewStyleAutoPayPWIO(mActivity, pwio(50, new Roommate(7, "Bo", "bo@example.com", 50)), new AutoPay());
        assertEquals(41, ws.getAutopaySetupId());
        assertEquals("We sent a confirmation to ann@example.com, bo@example.com.", ws.getConfirmationEmailMessage());
        assertEquals("A card convenience fee of 2.00 is added to each payment.", ws.getCreditCardPaymentMessage());

        AutoPayNewStylePwioMonthlyChargesGetWs charges = new AutoPayNewStylePwioMonthlyChargesGetWs();
        charges.newStyleAutoPayPwioMonthlyChargesGet(mActivity);
        assertEquals(2, charges.getCharges().size());
        AutoPayMonthlyCharge rent = charges.getCharges().get(0);
        assertEquals("Apr 5, 2099", rent.getDate());
        assertEquals("Rent", rent.getNotes());
        assertEquals(200.0, rent.getAmount(), 0.001);
        assertTrue(rent.isPosted());
    }

    @Test
    public void pwioDeleteLeavesNoMonthlyCharges() throws Exception {
        new AutoPayNewStylePwioSetWs().saveNewStyleAutoPayPWIO(mActivity, pwio(50, new Roommate(7, "Bo", "bo@example.com", 50)), new AutoPay());
        AutoPayNewStylePwioDeleteWs ws = new AutoPayNewStylePwioDeleteWs();
        ws.deleteNewStyleAutoPayPwio(mActivity);
        assertEquals("", ws.getErrorMessage());
        AutoPayNewStylePwioMonthlyChargesGetWs charges = new AutoPayNewStylePwioMonthlyChargesGetWs();
        charges.newStyleAutoPayPwioMonthlyChargesGet(mActivity);
        assertEquals(0, charges.getCharges().size());
    }

    @Test
    public void variableInfoComputesFeeTermsAndWarnings() throws Exception {
        AutoPayNewStyleVariableInfoGetWs ws = new AutoPayNewStyleVariableInfoGetWs();
        ws.getNewStyleAutoPayVariableInfo(mActivity, variable(1, 99), new AutoPay());
        assertEquals("3.00 per payment", ws.getServiceFee());
        assertEquals("Pays 50% of Rent, up to 150.00, on day 5 of each month from 3/5/2099 until canceled.", ws.getTermMessage());
        assertEquals(Arrays.asList("50% of Rent is more than the maximum amount.", "Charge 99 was not found."), ws.getWarnings());
    }

    @Test
    public void variableSaveIsStoredAndSeenByInfo() throws Exception {
        AutoPayNewStyleVariableSetWs ws = new AutoPayNewStyleVariableSetWs();
        ws.saveNewStyleAutoPayVariable(mActivity, variable(2, 1), new AutoPay());
        assertEquals(41, ws.getAutopaySetupId());
        // The earlier first payment (Rent's, before Parking's on 4/5), and the fees on 150.00 and 25.00.
        assertEquals("3/5/2099", text(ws.getFirstPaymentDate()));
        assertEquals("A card convenience fee of 3.50 is added to each payment.", ws.getCreditCardPaymentMessage());
        assertEquals(Arrays.asList("50% of Rent is more than the maximum amount.",
                "Rent already has an autopay, which saving replaces."), variableWarnings(variable(1)));
    }

    @Test
    public void variableDeleteRemovesTheSavedAutopay() throws Exception {
        new AutoPayNewStyleVariableSetWs().saveNewStyleAutoPayVariable(mActivity, variable(1), new AutoPay());
        AutoPayNewStyleVariableDeleteWs ws = new AutoPayNewStyleVariableDeleteWs();
        ws.setPaymentId(41);
        ws.deleteNewStyleAutoPayVariable(mActivity);
        assertEquals(Arrays.asList("50% of Rent is more than the maximum amount."), variableWarnings(variable(1)));
    }

    @Test
    public void wrongCredentialsGiveTheServersMessage() throws Exception {
        Common.setCredentials("ann", "wrong");
        AutoPayNewStylePwioDeleteWs ws = new AutoPayNewStylePwioDeleteWs();
        ws.deleteNewStyleAutoPayPwio(mActivity);
        assertEquals(mActivity.getString(R.string.err_msg_login_invalid_credentials), ws.getErrorMessage());
        Common.setCredentials("nobody", "pw");
        ws = new AutoPayNewStylePwioDeleteWs();
        ws.deleteNewStyleAutoPayPwio(mActivity);
        assertEquals(mActivity.getString(R.string.err_msg_login_not_found), ws.getErrorMessage());
    }

}
