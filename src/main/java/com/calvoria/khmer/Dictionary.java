package com.calvoria.khmer;

/**
 * A dictionary that suggests words for the codes typed so far and tells whether a word is known.
 */
public abstract class Dictionary {

	/** Receives the suggested words one at a time. */
	public interface WordCallback {
		/** The word is the chars from wordOffset, wordLength long. */
		void addWord(char[] word, int wordOffset, int wordLength, int frequency);
	}

	/** Hands to the callback the words that match the typed codes, best first. */
	public abstract void getWords(WordComposer composer, WordCallback callback);

	public abstract boolean isValidWord(CharSequence word);
}
