// Stand-in for the Eclipse host: a reference to an open editor.
package org.eclipse.ui;

/** A reference to an open editor. */
public interface IEditorReference {
}
