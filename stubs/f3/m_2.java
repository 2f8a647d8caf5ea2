package f3;

/** Stand-in for the ads SDK's load error (the SDK is not served): an ad error raised by a load. */
public class m_2 extends a_2 {
    public m_2(String message) {
        super(message);
    }
}
