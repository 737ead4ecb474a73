/*
 * Receives the page index a scroll view has settled on after a change.
 */
package com.dortevio.ui;

public interface PageScrollViewDelegate {

	public void loadPage(int page);

}
