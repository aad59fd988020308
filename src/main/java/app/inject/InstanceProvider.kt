package app.inject

typealias InstanceProvider = inject.InstanceProvider
