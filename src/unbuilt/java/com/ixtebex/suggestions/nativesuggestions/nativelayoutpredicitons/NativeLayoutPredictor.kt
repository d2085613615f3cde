package com.ixtebex.suggestions.nativesuggestions.nativelayoutpredicitons

import prefs.KeyboardPreferences

import android.content.Context
import android.content.res.AssetManager

import com.ixtebex.inputlayout.InputLayout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import config.NativeLayoutConfig

import experiments.SuggestionExperiment
import logging.DebugLog
import monitoring.Monitoring
import nativelibs.NativeLibraries
import tracing.TracingFlags

/**
 * Loads the native layout prediction model and runs prefix searches against it.
 */
class NativeLayoutPredictor(private val applicationContext: Context) {



    /** The model's memory reference, which is just a long; the native-side of the code is what interpret it.*/
    private var nativePtr: Long = 0

    /** Is the model currently being loaded?*/
    private var loading = false

    /** Set once loading has failed, so no further attempt is made.*/
    private var loadFailed = false

    /**
     * A zero reference means the model is not loaded, whether it was never attempted or loadNative
     * failed.
     */
    private fun isNativeLoaded(): Boolean = nativePtr != 0L

    // ============================================================
    // JNI FUNCTIONS
    // ============================================================

    /** Defined in the Native side. Loads the model and returns its reference, or 0 on failure.*/
    private external fun loadNative(
        dbPath: String,
        wordCountsPath: String,
        wordIdsPath: String,
        assets: AssetManager
    ): Long


    /** Defined in the Native side. Returns the words found for the given prefix.*/
    private external fun prefixSearch(ref: Long, prefix: String, limit: Int): Array<String>

    /**
     * Init runs only when the feature and experiment are both on, the native library is supported
     * (so it was loaded), the native layout is selected, and no load has finished, failed or started.
     */
    private fun shouldSkipInit(): Boolean {

        return (
                !NativeLayoutConfig.getInstance().isEnabled()
                        || SuggestionExperiment.getPredictorType() != SuggestionExperiment.PredictorType.NATIVE_LAYOUT_PREDICTOR
                        || !NativeLibraries.isSupported(NativeLibraries.Library.NATIVE_LAYOUT)
                        || isNativeLoaded()
                        || loadFailed
                        || loading
                        || KeyboardPreferences.getInstance().getInputLayout() != InputLayout.NATIVE_LAYOUT
                )

    }

    // ============================================================
    // LOAD HELPER
    // ============================================================
    fun initializeIfRequiredAndNotDoneAlready() {
        // This check happens before launching so no coroutine is started when nothing is needed.
        if (shouldSkipInit()) return // We don't need to load the model whatsoever.
        // The coroutine checks again because the state may have changed between launch and run.
        CoroutineScope(Dispatchers.Default).launch {

            // Shall we skip? The check and the loading flag are taken together under the lock,
            // so only one coroutine loads the model.
            if (synchronized(this@NativeLayoutPredictor) { shouldSkipInit().also { if (!it) loading = true } }) return@launch

            // Keep in mind of how long we will take to load.
            val measuredModelLoadTracer = Monitoring.performance().newTrace("native_layout_predictor_load")
            measuredModelLoadTracer.start()

            // Load the model
            nativePtr = loadNative(
                "native_words.db",
                "native_word_counts.db",
                "native_word_ids.db",
                applicationContext.assets
            )

            // Stop measuring the load.
            measuredModelLoadTracer.stop()

            // Log the load result.
            Monitoring.crashReporter().log("Loaded native layout mode with ref $nativePtr")
            DebugLog.log("Loaded model")

            // Something went wrong during load, and we will disable the model.
            if (nativePtr == 0L) {
                // Setting loadFailed makes shouldSkipInit skip every later call, so a failed model
                // is never retried.
                loadFailed = true
                Monitoring.crashReporter().recordException(Exception("Failed to load native layout model to memory."))
                return@launch
            }

            // No issue, the model is done.
            loading = false
        }
    }

    // ============================================================
    // PUBLIC API
    // ============================================================
    /** Whether the native model is loaded and enabled.*/
    fun isReady(): Boolean = isNativeLoaded() && NativeLayoutConfig.getInstance().isEnabled()

    /** Returns at most [limit] words from the native model that start with [prefix].*/
    fun getSuggestions(prefix: String, limit: Int): Array<String> {

        // Keep track of the suggestion calculation speed.
        val measurePrefixSearchTracer = if (TracingFlags.isEnabled()) {
            // The tracer exists only while tracing is on, so stopping it below uses a null-safe
            // call.
            val tracer = Monitoring.performance().newTrace("native_layout_predictor_prefix_search")
            tracer.start()
            tracer
        } else {
            null
        }

        // Get the results.
        val result = prefixSearch(nativePtr, prefix, limit)

        // Telemetry done.
        measurePrefixSearchTracer?.stop()

        return result

    }

    // ============================================================
    // SINGLETON
    // ============================================================
    companion object {

        /**
         * The native library is loaded only for the native layout experiment on supported devices,
         * and the external functions depend on it.
         */
        init {

            // Attempt to load the native layout when necessary.
            if (SuggestionExperiment.getPredictorType() == SuggestionExperiment.PredictorType.NATIVE_LAYOUT_PREDICTOR && NativeLibraries.isSupported(
                    NativeLibraries.Library.NATIVE_LAYOUT
                )
            ) {

                System.loadLibrary("nativelayoutpredicitons")

            }

        }

        /**
         * Volatile makes a fully constructed instance visible to threads that read it outside the
         * lock.
         */
        @Volatile
        private var instance: NativeLayoutPredictor? = null

        @JvmStatic
        fun getOrCreate(context: Context): NativeLayoutPredictor {
            if (instance == null) {
                synchronized(NativeLayoutPredictor::class.java) {
                    if (instance == null) {
                        // The application context is stored because this singleton outlives any
                        // caller's context.
                        instance = NativeLayoutPredictor(applicationContext = context.applicationContext)
                    }
                }
            }
            // The instance is never reset to null, so it is set by this point.
            return instance!!
        }

    }

}
