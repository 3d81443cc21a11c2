// Stand-in for MyDoggy docking.
package org.branofen.xing.mydoggy;

public interface FloatingTypeDescriptor extends FloatingLiveTypeDescriptor {
    boolean isModal();

    void setModal(boolean modal);

    boolean isAddToTaskBar();

    void setAddToTaskBar(boolean addToTaskBar);
}
