/*
 * Tests the Khmer text support from com.calvoria.khmer: the KTextView and KEditText widgets, the
 * static reorder and isKhmerText helpers, BinaryDictionary lookup and its DivideStr splitter. The
 * widgets must hand back the logical text set on them, also when the SDK level is lowered so that
 * they take their older-device path. Each dictionary is built from a temporary UTF-8 file of word
 * and frequency lines and opened through an AssetFileDescriptor. It is queried through a
 * WordComposer that gets one code per typed character, and a WordCallback gathers the results.
 * DivideStr must split text into bounded pieces that join back to the input.
 */
package dorvato.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.calvoria.khmer.BinaryDictionary;
import com.calvoria.khmer.Dictionary;
import com.calvoria.khmer.KEditText;
import com.calvoria.khmer.KTextView;
import com.calvoria.khmer.WordComposer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class KhmerTest extends AppTestBase {

	@Test
	public void widgetsShowTheTextAndKeepTheLogicalText() {
		KTextView view = new KTextView(context());
		view.setText("ប្រធានបទ");
		assertEquals("ប្រធានបទ", view.getText().toString());
		KEditText edit = new KEditText(context());
		edit.setText("ខ្មែរ");
		// KgetText and getText both return the logical text, and this holds for Latin text as well
		// as Khmer.
		assertEquals("ខ្មែរ", edit.KgetText().toString());
		assertEquals("ខ្មែរ", edit.getText().toString());
		edit.setText("Khmer");
		assertEquals("Khmer", edit.KgetText().toString());
		// Text given as a layout attribute must come back the same as text given through setText.
		KEditText fromLayout = new KEditText(context(), Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "ខ្មែរ").build());
		assertEquals("ខ្មែរ", fromLayout.KgetText().toString());
	}

	@Test
	public void onOldDevicesTypedTextStaysInLogicalOrder() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static field read at run time, so it is set by reflection and restored in
		// finally; otherwise later tests would still see the lowered level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
		try {
			KEditText edit = new KEditText(context());
			edit.setText("ខ្មែរ");
			// Inserting at index 1 puts the new character after the first character of the logical
			// string, so edits are placed by logical position.
			edit.getText().insert(1, "ក");
			assertEquals("ខក្មែរ", edit.KgetText().toString());
			// The two-character insert at index 3 lands after the third logical character of the
			// text as edited so far.
			edit.getText().insert(3, "ងច");
			assertEquals("ខក្ងចមែរ", edit.KgetText().toString());
			// subs is static, so it is switched on here and reset in finally to keep it from
			// outliving the test.
			KTextView.subs = true;
			KTextView view = new KTextView(context());
			view.setText("ប្រធានបទ");
			assertEquals("ប្រធានបទ", view.getText().toString());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
			KTextView.subs = false;
		}
	}

	@Test
	public void reorderKeepsTheTextWithEachPositionMappedToItself() {
		// The map is larger than needed, and only its first five entries, one per character of the
		// word, are checked: each index must map to itself.
		int[] map = new int[15];
		assertEquals("ខ្មែរ", KTextView.reorder("ខ្មែរ", map).toString());
		assertArrayEquals(new int[] {0, 1, 2, 3, 4}, java.util.Arrays.copyOf(map, 5));
		// A long run of one repeated character must pass through reorder unchanged.
		String fullChunk = "ក".repeat(9024);
		assertEquals(fullChunk, KTextView.reorder(fullChunk).toString());
		assertTrue(KTextView.isKhmerText("abc ខ"));
		assertFalse(KTextView.isKhmerText("abc"));
		// isKhmerText is true when any Khmer character appears, even after Latin text, and false
		// for the empty string.
		assertFalse(KTextView.isKhmerText(""));
	}

	/**
	 * Writes the word list to a temporary file and hands the whole file, from offset 0 to its
	 * length, to the dictionary.
	 */
	private static BinaryDictionary open(String words) throws Exception {
		File file = File.createTempFile("words", ".txt");
		Files.write(file.toPath(), words.getBytes("UTF-8"));
		ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		return new BinaryDictionary(new AssetFileDescriptor(pfd, 0, file.length()));
	}

	/**
	 * Adds one code per character of typed to a WordComposer, then collects each word that
	 * getWords reports, in the order reported.
	 */
	private static List<String> suggestions(Dictionary dictionary, String typed) {
		WordComposer codes = new WordComposer();
		for (char c : typed.toCharArray()) {
			codes.add(new int[] {c});
		}
		final List<String> words = new ArrayList<String>();
		dictionary.getWords(codes, new Dictionary.WordCallback() {
			public void addWord(char[] word, int offset, int length, int frequency) {
				words.add(new String(word, offset, length));
			}
		});
		return words;
	}

	@Test
	public void dictionarySuggestsMatchingWordsBestFirstAndKnowsValidWords() throws Exception {
		// Three entries start with the typed prefix and must come back by descending frequency,
		// 200, 50 then 10; the fourth word starts differently and must not appear.
		BinaryDictionary dictionary = open("ខ្មែរ 50\nខ្លួន 200\nកម្ពុជា 120\nខ្សែ 10\n");
		assertEquals(java.util.Arrays.asList("ខ្លួន", "ខ្មែរ", "ខ្សែ"), suggestions(dictionary, "ខ្"));
		assertTrue(dictionary.isValidWord("កម្ពុជា"));
		assertFalse(dictionary.isValidWord("ភ្នំ"));
		// Closing twice must not fail, and once closed the dictionary knows no word.
		dictionary.close();
		dictionary.close();
		assertFalse(dictionary.isValidWord("កម្ពុជា"));
	}

	@Test
	public void unopenedDictionaryAndOverlongWordsGiveNothing() throws Exception {
		// A dictionary made without a file descriptor gives no suggestions and knows no word, and
		// can still be closed.
		BinaryDictionary none = new BinaryDictionary(null);
		assertTrue(suggestions(none, "ខ").isEmpty());
		assertFalse(none.isValidWord("ខ្មែរ"));
		none.close();
		StringBuilder longWord = new StringBuilder();
		// A word of exactly MAX_WORD_LENGTH characters yields no suggestions even though the file
		// holds it.
		for (int i = 0; i < BinaryDictionary.MAX_WORD_LENGTH; i++) {
			longWord.append('ក');
		}
		assertTrue(suggestions(open(longWord + " 5\n"), longWord.toString()).isEmpty());
	}

	@Test
	public void divideStrCutsBetweenBaseCharactersAndLosesNothing() {
		// The text uses both spaces and zero-width spaces as break points; unbroken is the same
		// text without them, so the splitter must also cut inside runs that have no break.
		String text = "សួស្តី ពិភពលោក នេះ\u200Bជា\u200Bប្រទេស\u200Bកម្ពុជា ";
		String unbroken = "សួស្តីពិភពលោកនេះជាប្រទេសកម្ពុជា";
		for (int max = 8; max <= 20; max++) {
			StringBuilder joined = new StringBuilder();
			for (String piece : BinaryDictionary.DivideStr(text + text, max)) {
				// DivideStr may return null entries, which are skipped; every other piece must be
				// non-empty, at most max long and not start with a character in the checked range.
				if (piece == null) continue;
				assertTrue(piece, piece.length() > 0 && piece.length() <= max);
				char first = piece.charAt(0);
				assertTrue(piece, first < 0x17B6 || first > 0x17D3);
				joined.append(piece);
			}
			assertEquals(text + text, joined.toString());
		}
		for (int max = 4; max <= 20; max++) {
			// String.join writes each null entry as the word null, so that word is removed before
			// comparing.
			assertEquals(unbroken, String.join("", BinaryDictionary.DivideStr(unbroken, max)).replace("null", ""));
		}
		// With max equal to the text length, the whole text must still come back.
		assertEquals(unbroken, String.join("", BinaryDictionary.DivideStr(unbroken, unbroken.length())).replace("null", ""));
	}
}
