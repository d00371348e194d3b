%% Stand-in for the delayed-message exchange plugin (wotu_delayed_exchange.erl); services.sh puts it
%% with the compiled module under stubs/target/rabbitmq-plugins.
{application, wotu_delayed_exchange, [
    {description, "Stand-in for the x-delayed-message exchange type"},
    {vsn, "1.0.0"},
    {modules, [wotu_delayed_exchange]},
    {registered, [wotu_delayed_exchange]},
    {applications, [kernel, stdlib, rabbit_common, rabbit]},
    {env, []}
]}.
