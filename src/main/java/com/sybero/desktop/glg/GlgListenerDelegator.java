package com.sybero.desktop.glg;

import com.genlogic.GlgHierarchyData;
import com.genlogic.GlgObject;
import com.genlogic.GlgTraceData;

public class GlgListenerDelegator implements GlgListener {

  private final GlgListener delegate;

  private final GlgListener bean;

  private boolean editMode = false;

  public GlgListenerDelegator(GlgListener delegate, GlgListener bean) {
    this.delegate = delegate;
    this.bean = bean;
  }

  /**
   * Returns the current state of editing flag. If true, events are passed
   * to the bean listener.
   *
   *
   * @return the editing flag
   */
  public boolean isEditMode() {
    return editMode;
  }

  /**
   * Sets the editing flag. If false, events are passed to the delegate
   * listener.
   *
   *
   * @param editMode the editing flag
   */
  public void setEditMode(boolean editMode) {
    this.editMode = editMode;
  }

  @Override
  public void InputCallback(GlgObject gl, GlgObject vpe) {
    getListener().InputCallback(gl, vpe);
  }

  @Override
  public void SelectCallback(GlgObject gl, Object[] jsArray, int i) {
    getListener().SelectCallback(gl, jsArray, i);
  }

  @Override
  public void TraceCallback(GlgObject gl, GlgTraceData gtd) {
    getListener().TraceCallback(gl, gtd);
  }

  @Override
  public void ReadyCallback(GlgObject gl) {
    getListener().ReadyCallback(gl);
  }

  @Override
  public void HCallback(GlgObject gl) {
    getListener().HCallback(gl);
  }

  @Override
  public void VCallback(GlgObject gl) {
    getListener().VCallback(gl);
  }

  @Override
  public void HierarchyCallback(GlgObject gl, GlgHierarchyData gd) {
    getListener().HierarchyCallback(gl, gd);
  }

  /**
   * Neither wrapped listener is disposed here; their owners remain responsible for them.
   */
  public void dispose() {
    // no op
  }

  public boolean isDisposed() {
    return false;
  }

  protected GlgListener getListener() {
    // The target is chosen on every callback, so a setEditMode change applies from the next event
    // on.
    return (isEditMode()) ? bean : delegate;
  }

}
