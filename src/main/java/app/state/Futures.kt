package app.state

typealias Futures = StateHolders
