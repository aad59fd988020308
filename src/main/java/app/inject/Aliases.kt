package app.inject

typealias InstanceFactory = inject.InstanceProvider
