package org.lanvedor.myhealth.questionnaires;

/**
 * Interface to get answer for subclass of SHQuestions
 * 
 */
public interface Answerable {
	
	/**
	 * @return
	 *            Answer provided by user.
	 */
    String answer();
}
