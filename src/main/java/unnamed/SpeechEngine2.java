package unnamed;

public final class SpeechEngine2 {
}
