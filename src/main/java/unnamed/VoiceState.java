/*
 * The three states of the voice assistant: idle, listening or woken.
 */
package unnamed;

public enum VoiceState {
    IDLE,
    LISTENING,
    WAKE
}
