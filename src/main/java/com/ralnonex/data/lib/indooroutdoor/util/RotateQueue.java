package com.ralnonex.data.lib.indooroutdoor.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This class implements a queue of objects with a fixed capacity, old items in the queue will get discarded upon reaching the capacity
 * and newer items are added, therefore giving it a "rotating" behaviour. Provides the ability to get all items in the queue.
 * @param <E> The type of items that can be stored in the queue
 */
public class RotateQueue<E> implements Iterable<E> {

  private int capacity; // max size of the queue

  /**
   * When the queue is full, 20% of the capacity is evicted at once. Capacity 10 drops ceil(2.0) =
   * 2 of the oldest items, leaving 9 after the add.
   */
  private static double FREE_SIZE = 0.2;

  private List<E> elements;

  /**
   * The input is comma separated. The split limit of theCapacity gives at most capacity pieces,
   * and the last piece keeps any remaining commas. Blank items are skipped but not trimmed. Items
   * are cast unchecked to E.
   */
  public RotateQueue(int theCapacity, String elementsSerialized) {

    this.elements = new ArrayList<>(theCapacity);
    this.capacity = theCapacity;
    if (elementsSerialized!=null){

      if (theCapacity > 0 && elementsSerialized.trim().length()!=0){

        String[] items = elementsSerialized.split(",", theCapacity);

        for (String item : items){
          if (item.trim().length()!=0){
            E element = (E) item;
            addElement(element);
          }
        }
      }
    }
  }

  /**
   * Adds a new item to the queue, if the capacity has been already reached, old items will get discarded
   * @param newElement The item to add
   */
  public synchronized  void addElement(E newElement) {

    // If the max number of elements has been reached
    if (capacity == elements.size()) {

      // Get the number off free items that are going to be deleted
      int freeItems = (int)Math.ceil(capacity*FREE_SIZE);

      // Create a copy of the current one without the oldest buffer free capacity items
      this.elements = new ArrayList<>(elements.subList(freeItems, capacity));
    }

    // Newest items sit at the end of the list.
    this.elements.add(newElement); // added at the end
  }

  /**
   * The iterator starts at the last index, so the first next() returns the most recent item.
   * Returns null when the queue is empty.
   */
  public synchronized E getLatestElement(){

    E ret = null;

    try{
      Iterator<E> iterator = iterator();
      ret = iterator.next();
    }
    catch (NoSuchElementException e){
      // The queue is empty
    }

    return ret;
  }

  /**
   * Removes every element equal to any item in the given list.
   */
  public synchronized void removeAll(ArrayList<E> elements){

    this.elements.removeAll(elements);
  }

  public synchronized ArrayList<E> getAllCopy(){

    return new ArrayList<>(elements);
  }

  /**
   * Gets a list of all the items currently in the queue
   * @return A List containing all the items currently in the queue
   */
  public synchronized ArrayList<E> getAll() {

    ArrayList<E> ret;

    // Cast to Array list
    try{
      // elements is always created as an ArrayList, so this returns the live internal list, not a
      // copy. After an eviction the queue holds a new list, and the one returned earlier is no
      // longer shared.
      ret = (ArrayList<E>)elements;
    }
    catch (ClassCastException e){
      ret = getAllCopy();
    }

    return ret;
  }

  @Override
  public synchronized String toString() {
    StringBuilder sb = new StringBuilder();
    for (E element : elements){
      sb.append(element.toString()).append(",");
    }

    return sb.toString();
  }

  @Override
  public Iterator<E> iterator() {

    return new RotateQueueIterator();
  }

  /**
   * hasNext() stays true while the list is non-empty, so a loop over this iterator does not end by
   * itself. The iterator keeps the list it saw at creation, even after an eviction replaces it.
   */
  public class RotateQueueIterator implements Iterator<E>{

    private final List<E> mElements;

    private int mCurrent;

    public RotateQueueIterator(){

      mElements = elements;
      mCurrent = mElements.size()-1;  }

    public boolean hasNext() {

      return mElements.size() > 0;
    }

    public E next() {

      if (hasNext()){

        E ret;

        // We are at the beginning, start from the end again
        if (mCurrent == 0){

          mCurrent = mElements.size()-1;
          ret = mElements.get(mCurrent);
        }
        else{

          // We are somewhere in the middle, move towards the beginning
          ret = mElements.get(mCurrent--);
        }

        return ret;
      }

      throw new NoSuchElementException();
    }

    /**
     * remove() leaves the queue unchanged.
     */
    public void remove() {}
  }
}
