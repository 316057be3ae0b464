/*
 * Checks Translator's lookups against the app's string resources under Robolectric. Matching
 * ignores case and surrounding whitespace, and text with no match comes back trimmed. Blank or
 * null input gives an empty string, and translateContent looks in the static resident profile's
 * translation map.
 */
package com.evremex.systems.rentcafe.resident.alfuttaim.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evremex.systems.rentcafe.resident.alfuttaim.R;
import com.evremex.systems.rentcafe.resident.alfuttaim.classes.ResidentProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {

    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts each test with no profile, so translateContent has no map to look in.
        Common.setResidentProfile(null);
    }

    @After
    public void tearDown() {
        // The profile with translations set below would translate other test classes' texts.
        Common.setResidentProfile(null);
    }

    @Test
    public void matchesIgnoreCaseAndSurroundingSpaces() {
        String locked = mActivity.getString(R.string.err_msg_login_locked);
        // The resource text in capitals, with leading spaces and a trailing newline, still maps
        // back to the resource.
        assertEquals(locked, Translator.translateErrorMessage(mActivity, "  " + locked.toUpperCase() + "\n"));
        assertEquals(mActivity.getString(R.string.menu_property_announcements), Translator.translateMenuItem(mActivity, " announcements"));
        assertEquals(mActivity.getString(R.string.custom_in_progress), Translator.translateCustomLabel(mActivity, "IN PROGRESS "));
    }

    @Test
    public void unknownTextComesBackTrimmedAndBlankGivesEmpty() {
        assertEquals("Not a known reply", Translator.translateErrorMessage(mActivity, "  Not a known reply "));
        assertEquals("", Translator.translateErrorMessage(mActivity, "   "));
        assertEquals("", Translator.translateMenuItem(mActivity, null));
    }

    @Test
    public void translateContentUsesTheProfilesMap() {
        // With no profile, the content comes back trimmed.
        assertEquals("Pay today", Translator.translateContent(mActivity, " Pay today "));
        ResidentProfile profile = new ResidentProfile();
        // The key has no surrounding spaces, so the padded lookup below still finds it.
        profile.getTranslations().put("Pay today", "Payer aujourd'hui");
        Common.setResidentProfile(profile);
        assertEquals("Payer aujourd'hui", Translator.translateContent(mActivity, " Pay today "));
        // A text missing from the map falls back to itself, trimmed.
        assertEquals("Pay later", Translator.translateContent(mActivity, "Pay later "));
    }

}
