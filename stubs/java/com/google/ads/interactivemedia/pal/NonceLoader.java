// Stand-in for PAL's NonceLoader: hands out a NonceManager with a locally made nonce.
package com.google.ads.interactivemedia.pal;

import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class NonceLoader {
    public NonceLoader(Context context, ConsentSettings settings) {}

    public Task<NonceManager> loadNonceManager(NonceRequest request) {
        return Tasks.forResult(new NonceManager(UUID.randomUUID().toString().replace("-", "")));
    }
}
