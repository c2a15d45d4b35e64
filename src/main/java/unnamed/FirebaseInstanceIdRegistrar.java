/*
 * Component factory that builds a FirebaseInstanceId from the container's FirebaseApp and
 * EventPublisher; REGISTRAR holds one shared factory instance.
 */
package unnamed;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

public final class FirebaseInstanceIdRegistrar implements ComponentFactory {
    public static final ComponentFactory REGISTRAR = new FirebaseInstanceIdRegistrar();

    @Override
    public final Object create(ComponentContainer componentContainer) {
        return new FirebaseInstanceId(componentContainer.get(FirebaseApp.class), componentContainer.get(EventPublisher.class));
    }
}
