/*
 * Runs on the task thread after SetupTask and wires one start together. It builds the API settings
 * and client, the config source, the sync scheduler, an ApptimizeConfig whose stores use the
 * setup's primary storage, the refresher and the event reporter. The finished ExperimentRuntime is
 * published in Apptimize.controller, which other tasks check for null before using it. Only then
 * does it trigger the first config refresh and run the metadata wait and ready tasks inline.
 */
package com.apptimize;

/**
 * Builds the engine, the dashboard link and the runtime of a start, hands them the lifecycle tracker, starts the
 * config download and queues the metadata wait and the ready mark.
 */
final class SetupWorkerTask extends BaseTask {
    final SetupTask owner;

    SetupWorkerTask(SetupTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The shared context is read once and handed to every component, so all of them work
        // against the same state.
        ApptimizeContext ctx = Apptimize.state;
        ApiSettings api = new ApiSettings(ExperimentRuntime.getServerName(owner.properties));
        ApiClient client = new ApiClient(api);
        ConfigSource source = new ConfigSource(client, BackgroundExecutor.service, owner.storage, ctx);
        SyncScheduler syncScheduler = new SyncScheduler(ctx, client);
        // The user id comes from Apptimize.store under UserIdSetTask.userIdKey, so an id stored
        // before this setup is passed in.
        ApptimizeConfig config = new ApptimizeConfig(new StateManager(owner.storage, ctx),
                new PendingReports(ctx, owner.storage), new PayloadStore(owner.storage, ctx),
                new CacheFacade(owner.storage, ctx), new SettingsStore(owner.storage, ctx), new AttributeStore(), source,
                new ParticipationLog(), Apptimize.experimentRunListener, Apptimize.testRunListener, Apptimize.enrollmentListener,
                Apptimize.listeners, PropertyProvider.of(owner.properties), null, owner.appKey,
                Apptimize.store.get(UserIdSetTask.userIdKey), null, null, null, null, null, syncScheduler, owner.context,
                ctx, () -> Config.DEFAULT, true, false, true);
        ConfigRefresher refresher = new ConfigRefresher(ctx, source, client);
        String dashboard = owner.options.getDashboardUrl();
        // The last argument is true exactly when the options give no dashboard URL.
        EventReporter reporter = new EventReporter(DeviceIdentity.getId(),
                AppUtils.getDeviceName(owner.options, owner.appKey), owner.appKey, dashboard, api, config, refresher, ctx,
                dashboard == null);
        reporter.setHandler(config.helper.manager);
        // Lifecycle listeners are attached only when a tracker already exists; a tracker created
        // later is not hooked up here.
        if (Apptimize.lifecycleTracker != null) {
            config.registerListeners(Apptimize.lifecycleTracker);
            reporter.registerListener(Apptimize.lifecycleTracker);
        }
        // Set before the refresh and the follow-up tasks below, so tasks that check
        // Apptimize.controller find it from here on.
        Apptimize.controller = new ExperimentRuntime(config, syncScheduler, ctx, owner.context, owner.appKey,
                owner.primary, owner.secondary, owner.options, owner.properties, true, reporter);
        // Built for the effects of its constructor; the instance is not kept.
        new GuidRegistrar(owner.context, ctx, owner.appKey, DeviceIdentity.getId(), client, owner.options,
                owner.properties);
        refresher.refresh();
        // run is called directly rather than scheduled, so both follow-up tasks finish within this
        // task.
        new MetadataWaitStarterTask(owner.options, new FailureReason("")).run();
        new ReadyTaskGroup().run();
    }
}
