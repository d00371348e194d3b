%% Stands in for the RabbitMQ delayed-message exchange plugin (rabbitmq_delayed_message_exchange):
%% registers exchange type "x-delayed-message", as 041's DelayMqBeanFactoryAware and 034's
%% DelayMqConfig declare it (durable, argument "x-delayed-type", e.g. "direct"). A message published
%% with header "x-delay" (milliseconds, an integer above 0), as 037's and 034's DelayMqProvider send
%% it, is held in memory for that long, then routed as the "x-delayed-type" exchange routes (for
%% direct: to the queues bound with its exact routing key). A message without "x-delay", or with 0
%% or less, is routed at once. Held messages live in this node's memory only: a broker restart
%% drops them.
-module(wotu_delayed_exchange).

-behaviour(rabbit_exchange_type).
-behaviour(gen_server).

-include_lib("rabbit_common/include/rabbit.hrl").
-include_lib("rabbit_common/include/rabbit_framing.hrl").

-export([description/0, serialise_events/0, route/2, validate/1, validate_binding/2, create/2,
         delete/3, policy_changed/2, add_binding/3, remove_bindings/3, assert_args_equivalence/2,
         info/1, info/2]).
-export([start_link/0, init/1, handle_call/3, handle_cast/2, handle_info/2]).

-rabbit_boot_step({?MODULE,
                   [{description, "exchange type x-delayed-message"},
                    {mfa, {rabbit_registry, register, [exchange, <<"x-delayed-message">>, ?MODULE]}},
                    {requires, rabbit_registry},
                    {enables, kernel_ready}]}).

%% the process that holds the messages until they are due
-rabbit_boot_step({wotu_delayed_exchange_holder,
                   [{description, "x-delayed-message holder"},
                    {mfa, {rabbit_sup, start_child, [?MODULE]}},
                    {requires, kernel_ready},
                    {enables, core_initialized}]}).

-define(TYPE_ARG, <<"x-delayed-type">>).
-define(DELAY_HEADER, <<"x-delay">>).

%% exchange type

description() ->
    [{description, <<"Holds each message for its x-delay milliseconds, then routes it as its "
                     "x-delayed-type exchange would">>}].

serialise_events() -> false.

%% Called in the publishing channel, and again in the holder once the message is due.
route(X, Delivery = #delivery{message = Message = #basic_message{content = Content}}) ->
    case whereis(?MODULE) =/= self() andalso delay(Content) of
        Ms when is_integer(Ms), Ms > 0 ->
            gen_server:cast(?MODULE, {hold, Ms, Message}),
            [];
        _ ->
            (type_module(X)):route(X, Delivery)
    end.

validate(X = #exchange{name = Name, arguments = Args}) ->
    case rabbit_misc:table_lookup(Args, ?TYPE_ARG) of
        {longstr, <<"x-delayed-message">>} ->
            rabbit_misc:protocol_error(precondition_failed, "~s: '~s' cannot be x-delayed-message",
                                       [rabbit_misc:rs(Name), ?TYPE_ARG]);
        {longstr, _} ->
            (type_module(X)):validate(X);
        _ ->
            rabbit_misc:protocol_error(precondition_failed, "~s: argument '~s' (an exchange type) is missing",
                                       [rabbit_misc:rs(Name), ?TYPE_ARG])
    end.

validate_binding(X, B) -> (type_module(X)):validate_binding(X, B).
create(Tx, X) -> (type_module(X)):create(Tx, X).
delete(Tx, X, Bs) -> (type_module(X)):delete(Tx, X, Bs).
policy_changed(X1, X2) -> (type_module(X1)):policy_changed(X1, X2).
add_binding(Tx, X, B) -> (type_module(X)):add_binding(Tx, X, B).
remove_bindings(Tx, X, Bs) -> (type_module(X)):remove_bindings(Tx, X, Bs).

assert_args_equivalence(#exchange{name = Name, arguments = Args}, NewArgs) ->
    rabbit_misc:assert_args_equivalence(Args, NewArgs, Name, [<<"alternate-exchange">>, ?TYPE_ARG]).

info(_X) -> [].
info(_X, _Items) -> [].

%% the module of the x-delayed-type exchange type; an unknown type is refused as a command error
type_module(#exchange{arguments = Args}) ->
    {longstr, Type} = rabbit_misc:table_lookup(Args, ?TYPE_ARG),
    {ok, Module} = rabbit_registry:lookup_module(exchange, rabbit_exchange:check_type(Type)),
    Module.

delay(Content) ->
    case rabbit_basic:header(?DELAY_HEADER, rabbit_basic:extract_headers(Content)) of
        {_, _, Ms} when is_integer(Ms) -> Ms;
        _ -> 0
    end.

%% holder

start_link() -> gen_server:start_link({local, ?MODULE}, ?MODULE, [], []).

init([]) -> {ok, none}.

handle_call(_Request, _From, State) -> {reply, ok, State}.

handle_cast({hold, Ms, Message}, State) ->
    erlang:send_after(Ms, self(), {due, Message}),
    {noreply, State}.

%% Published again from here, so route/2 routes it at once; an exchange deleted meanwhile drops it.
handle_info({due, Message}, State) ->
    _ = rabbit_basic:publish(rabbit_basic:delivery(false, false, Message, undefined)),
    {noreply, State}.
