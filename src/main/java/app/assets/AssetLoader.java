package app.assets;

import android.content.Context;

import org.threeten.bp.zone.TzdbZoneRulesProvider;
import org.threeten.bp.zone.ZoneRulesInitializer;
import org.threeten.bp.zone.ZoneRulesProvider;

import java.io.IOException;
import java.io.InputStream;

final class AssetLoader extends ZoneRulesInitializer {

    private final Context context;
    private final String fileName;

    AssetLoader(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    // Reads the named asset and passes the parsed result on.
    @Override
    protected void initializeProviders() {
        InputStream inputStream = null;
        TzdbZoneRulesProvider provider;

        try {
            // A missing or unreadable asset becomes an unchecked exception naming the file,
            // because initializeProviders() declares no checked exceptions.
            inputStream = context.getAssets().open(fileName);
            provider = new TzdbZoneRulesProvider(inputStream);
        } catch (IOException e) {
            throw new IllegalStateException(fileName + " missing from assets", e);
        } finally {
            // The stream is still null when open() itself threw; a failure while closing is
            // ignored so it cannot replace the earlier outcome.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        ZoneRulesProvider.registerProvider(provider);
    }

}
