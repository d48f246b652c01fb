/*
 * FIFO wrapper over a LinkedList that adds at the tail, reads and removes at the head, and ignores
 * removals on an empty queue.
 */
package com.dorvatec.downloadlib.pojo;

import java.util.LinkedList;
import java.util.Queue;

public class DownloadQueue<E>  {
    public Queue<E> downloadList = new LinkedList<>();

    public int getSize(){
        return downloadList.size();
    }

    public void removeElement(){
        if(downloadList.size()>0){
            downloadList.remove();
        }
    }
    public void removeElement(E e){
        if(downloadList.size()>0){
            downloadList.remove(e);
        }
    }

    public void addElement(E data){
        downloadList.add(data);
    }

    /**
     * Returns null when the queue is empty instead of letting element() throw.
     */
    public E getElement(){
        if(downloadList.isEmpty()){
            return null;
        }
        return downloadList.element();
    }
}
