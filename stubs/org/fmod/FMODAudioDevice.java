package org.fmod;

/**
 * Stand-in for the FMOD Ex audio device (Java side of the FMOD sound engine), which is not rebuilt
 * here: no sound is played.
 */
public class FMODAudioDevice {

	/**
	 * Empty here, unlike FMOD's device, which starts its audio output thread.
	 */
	public void start() {
	}

	public void stop() {
	}
}
