/*
 * Opens each dialog the way the engine does and presses its buttons and list items, then checks
 * the Nanosaur2Lib calls that EngineLog records. Save slots go through the activity's saveGame,
 * which writes a SaveGame file and a SaveGameLevels entry, and their labels come from
 * loadCurrSaveLevelNums. Restored state goes through the saveDataGameState and getSavedState
 * callbacks and the SavedStateLevel preferences that handler message 12 clears.
 */
package com.fennetro.nanosaur2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DialogsTest extends GameTest
{
	/** The engine asks for a dialog; the one now showing. */
	private AlertDialog show(String engineCall) throws Exception
	{
		// The callback only leads to a handler message, so idle() must run before the dialog is
		// showing.
		engineCalls(engineCall);
		idle();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void pick(AlertDialog dialog, int listId, int slot)
	{
		// listId is the dialog's list view id; the tests below use 21 for the save list and 20 for
		// the load list.
		shadowOf((ListView)dialog.findViewById(listId)).performItemClick(slot);
		idle();
	}

	@Test
	public void creditsShowAndOkClosesThem() throws Exception
	{
		AlertDialog credits = show("displayCreditsDialog");
		// The shown dialog must be the same object the dialogs class holds, as returned by
		// onCreateDialog for id 0.
		assertSame(activity.N2Dialogs.getCreditsDialog(), credits);
		press(button(credits, "OK"));
		assertFalse(credits.isShowing());
		assertEquals(Arrays.asList("closeCredits()"), engine.calls);
	}

	@Test
	public void pauseButtonsReachTheEngineAndEditOpensTheEditControls() throws Exception
	{
		AlertDialog pause = activity.N2Dialogs.getPauseDialog();
		// Each button closes the pause dialog, so it is opened again before each press; the order
		// gives the expected closePause codes 1, 2, 0 and 3.
		for (String text : new String[] {"Resume Game", "Settings", "End Game", "Edit Button Placement"})
		{
			press(button(show("displayPauseDialog"), text));
			assertFalse(pause.isShowing());
		}
		// Code 3, Edit Button Placement, is expected to leave the edit controls dialog showing.
		assertEquals(Arrays.asList("closePause(1)", "closePause(2)", "closePause(0)", "closePause(3)"), engine.calls);
		AlertDialog edit = activity.N2Dialogs.getEditButtonsDialog();
		assertTrue(edit.isShowing());
		press(button(edit, "OK"));
		assertFalse(edit.isShowing());
	}

	@Test
	public void saveGoesStraightToAnEmptySlotAndAsksBeforeOverwriting() throws Exception
	{
		// Slot 1 is empty, so picking it calls saveSelected at once with no confirmation.
		pick(show("displaySaveDialog"), 21, 1);
		assertEquals(Arrays.asList("saveSelected(1)"), engine.calls);
		// The engine's part: it hands the game state back for the slot.
		engineCalls("saveGame", 1, new byte[] {4, 2}, 2);
		// Slot 0 was never saved, so it keeps the label "Empty".
		assertEquals("Empty", activity.N2Dialogs.mySaves[0]);

		AlertDialog save = show("displaySaveDialog");
		assertSame(activity.N2Dialogs.getSaveDialog(), save);
		// Worked through loadCurrSaveLevelNums: slot 1 with level 2 reads "Slot " + (1 + 1) + ":
		// Level " + (2 + 1), that is "Slot 2: Level 3".
		assertEquals("Slot 2: Level 3", ((ListView)save.findViewById(21)).getItemAtPosition(1));
		pick(save, 21, 1);
		// Slot 1 is now occupied, so no second saveSelected is made until the overwrite question
		// is answered with Yes.
		assertEquals(1, engine.calls.size());
		AlertDialog overwrite = activity.N2Dialogs.getConfirmOverWriteSaveDialog();
		assertTrue(overwrite.isShowing());
		press(button(overwrite, "Yes"));
		assertFalse(overwrite.isShowing());
		assertEquals(Arrays.asList("saveSelected(1)", "saveSelected(1)"), engine.calls);
	}

	@Test
	public void loadHandsTheSlotsBufferToTheEngineOnTheNextFrame() throws Exception
	{
		// Slot 2 holds three bytes at level 0.
		engineCalls("saveGame", 2, new byte[] {9, 8, 7}, 0);
		startFrames();
		// Slot 0 was never saved, so picking it must leave no loadSelected in the log.
		pick(show("displayLoadDialog"), 20, 0);
		pick(show("displayLoadDialog"), 20, 2);
		assertFalse(activity.N2Dialogs.getLoadDialog().isShowing());
		// The log is cleared so that the check below sees only what the two frames do.
		engine.calls.clear();
		activity.N2View.renderer.onDrawFrame(null);
		activity.N2View.renderer.onDrawFrame(null);
		// The load is handed on at the start of the first frame, before its heartbeat, and only
		// once.
		assertEquals(Arrays.asList("loadSelected(2, [9, 8, 7])", "HeartBeatTimerCallback()", "HeartBeatTimerCallback()"),
				engine.calls);
	}

	@Test
	public void restoreAnswersReachTheEngineAndLeaveNoSavedState() throws Exception
	{
		for (String answer : new String[] {"Yes", "No"})
		{
			// A one-byte state at level 1 is stored before each question, so both the Yes and the
			// No answers start with saved state present.
			engineCalls("saveDataGameState", new byte[] {1}, 1);
			AlertDialog restore = show("displayRestoreDialog");
			press(button(restore, answer));
			assertFalse(restore.isShowing());
			// After either answer the state is gone, just as handler message 12 leaves it:
			// getSavedState gives null and SavedStateLevel has no levelNum key.
			assertNull(engineCalls("getSavedState", 1));
			assertFalse(activity.getSharedPreferences("SavedStateLevel", 0).contains("levelNum"));
		}
		// Yes is reported as 0 and No as 1.
		assertEquals(Arrays.asList("askRestoreClosed(0)", "askRestoreClosed(1)"), engine.calls);
	}

	@Test
	public void savedStateIsReadBackAndAMainMenuStateIsDroppedAtTheNextSurfaceChange() throws Exception
	{
		Nanosaur2View.Renderer renderer = activity.N2View.renderer;
		// Stores three bytes with level 2, and getSavedState hands back the same bytes.
		engineCalls("saveDataGameState", new byte[] {5, 6, 7}, 2);
		assertArrayEquals(new byte[] {5, 6, 7}, (byte[])engineCalls("getSavedState", 3));
		// The saved level 2 is used: Nano2Initialize(640, 360, 2, false).
		renderer.onSurfaceChanged(null, 640, 360);
		// After levelIntroSaveState(1), the next surface change starts level 1 with the intro flag
		// true.
		engineCalls("levelIntroSaveState", 1);
		renderer.onSurfaceChanged(null, 640, 360);

		// dontSaveMenuState skips one save at the main menu.
		activity.dontSaveMenuState = true;
		engineCalls("saveToMainMenu");
		// With dontSaveMenuState set, this first main menu save is skipped, so the state stays at
		// level 1 with intro.
		renderer.onSurfaceChanged(null, 640, 360);
		engineCalls("saveToMainMenu");
		// The second main menu save takes effect and gives level -2 with intro.
		renderer.onSurfaceChanged(null, 640, 360);
		idle();
		// After idle the saved state is gone, so the last surface change falls back to level -1
		// without intro, the same as a launch with no saved state.
		assertNull(engineCalls("getSavedState", 3));
		renderer.onSurfaceChanged(null, 640, 360);
		assertEquals(Arrays.asList("Nano2Initialize(640, 360, 2, false)", "Nano2Initialize(640, 360, 1, true)",
				"Nano2Initialize(640, 360, 1, true)", "Nano2Initialize(640, 360, -2, true)",
				"Nano2Initialize(640, 360, -1, false)"), engine.calls);
	}
}
