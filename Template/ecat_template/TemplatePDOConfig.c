/* PDO entries of the EtherCAT slaves */
#include "PDOConfig.h"
