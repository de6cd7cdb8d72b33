package ly.iterative.itly.segment;

public final class R {
    private R() {
    }
}
