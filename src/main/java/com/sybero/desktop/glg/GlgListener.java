/*
 * Combines the GLG input, select, trace, ready, H, V and hierarchy callbacks with Disposable into
 * one listener type, so one object can be registered for each GLG event kind. NobodyCares ignores
 * every callback. DelegateListener forwards each callback to a wrapped listener until it is
 * disposed, and to a NobodyCares after that.
 */
package com.sybero.desktop.glg;

import com.genlogic.GlgHListener;
import com.genlogic.GlgHierarchyData;
import com.genlogic.GlgHierarchyListener;
import com.genlogic.GlgInputListener;
import com.genlogic.GlgObject;
import com.genlogic.GlgReadyListener;
import com.genlogic.GlgSelectListener;
import com.genlogic.GlgTraceData;
import com.genlogic.GlgTraceListener;
import com.genlogic.GlgVListener;
import com.sybero.util.Disposable;

import java.util.EventListener;

/**
 * Acts as a "master" <code>EventListener</code> to Genlogic's <code>GlgJLWBean</code>
 * event interfaces.
 * 
 * The {@linkplain NobodyCares} implementation is a useful default
 *
 */
public interface GlgListener extends EventListener,
    GlgInputListener,
    GlgSelectListener,
    GlgTraceListener,
    GlgReadyListener,
    GlgHListener,
    GlgVListener,
    GlgHierarchyListener,
    Disposable {

  public static class NobodyCares implements GlgListener {

    /**
     * Returns a new instance on each call; the constructor is private, so this is the only way to
     * get one.
     */
    public static NobodyCares create() {
      return new NobodyCares();
    }

    private NobodyCares() {
    }

    @Override
    public void InputCallback(GlgObject gl, GlgObject vpe) {
    }

    @Override
    public void SelectCallback(GlgObject gl, Object[] obs, int i) {
    }

    @Override
    public void TraceCallback(GlgObject gl, GlgTraceData data) {
    }

    @Override
    public void ReadyCallback(GlgObject gl) {
    }

    @Override
    public void HCallback(GlgObject gl) {
    }

    @Override
    public void VCallback(GlgObject gl) {
    }

    @Override
    public void HierarchyCallback(GlgObject gl, GlgHierarchyData gd) {
    }

    @Override
    public void dispose() {
    }

    /**
     * Always reports disposed, since this listener holds no state and its dispose does nothing.
     */
    public boolean isDisposed() {
      return true;
    }
  }

  public static class DelegateListener extends Disposable.DisposableAdapter implements GlgListener {

    /**
     * Not final because dispose swaps it for a NobodyCares, so callbacks that arrive after
     * disposal are dropped instead of reaching the original listener.
     */
    private GlgListener delegate;

    /**
     * Constructor wrapping the specified <tt>GlgListener</tt>.
     *
     * @param delegate the GlgListener
     */
    public DelegateListener(GlgListener delegate) {
      this.delegate = delegate;
    }

    @Override
    public void HCallback(GlgObject gl) {
      delegate.HCallback(gl);
    }

    @Override
    public void HierarchyCallback(GlgObject gl, GlgHierarchyData data) {
      delegate.HierarchyCallback(gl, data);
    }

    @Override
    public void InputCallback(GlgObject gl, GlgObject vpe) {
      delegate.InputCallback(gl, vpe);
    }

    @Override
    public void ReadyCallback(GlgObject gl) {
      delegate.ReadyCallback(gl);
    }

    @Override
    public void SelectCallback(GlgObject gl, Object[] jsArray, int i) {
      delegate.SelectCallback(gl, jsArray, i);
    }

    @Override
    public void TraceCallback(GlgObject gl, GlgTraceData data) {
      delegate.TraceCallback(gl, data);
    }

    @Override
    public void VCallback(GlgObject gl) {
      delegate.VCallback(gl);
    }

    @Override
    public void dispose() {
      // The swap happens only while the adapter still reports not disposed; the superclass dispose
      // is called either way.
      if (!isDisposed()) {
        this.delegate = NobodyCares.create();
      }
      super.dispose();
    }

  }

}
