/*
 * Generic callbacks for clicks on items of type T and for the start and end of loading.
 */
package com.torlenix.reciever;

public interface ListInteractionListener<T>
{

	public void onItemClick(T item);

	public void startLoading();

	public void endLoading(boolean isFound);

	public void endLoadingWithDialog(boolean isFound, T item);

}
