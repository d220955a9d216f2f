package com.alnemex.app.MuseumWelcomeScreen;

import com.alnemex.app.Database.Model.Museum;

/**
 * Contract for handing a Museum to a fragment to display.
 */
public interface FragmentCommunication {
    /**
     * Pass some data / object to the Fragment
     *
     * @param object data / object to pass to the Fragment to display / process
     */
    public void passDataToFragment(Museum object);
}
