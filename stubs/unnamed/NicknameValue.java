package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ez-vcard's Nickname (the NICKNAME property): a property holding a list of texts,
 * empty when made.
 */
public class NicknameValue extends SimpleProperty<List<String>> {

    public NicknameValue() {
        super(new ArrayList<String>());
    }
}
